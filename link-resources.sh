#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks each AAR that copy-dependencies left in target/aars,
# puts its classes into target/classes, and links the libraries' and the app's resources with
# aapt2 into target/resources.ap_ and the libraries' R classes.
set -euo pipefail
cd "$(dirname "$0")"
out=target
rm -rf "$out/aar" "$out/flat" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/flat" "$out/classes" "$out/generated-sources/r"
overlays=()
packages=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out/classes"
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  if [ -d "$dir/res" ]; then
    aapt2 compile --dir "$dir/res" -o "$out/flat/$name.zip"
    overlays+=(-R "$out/flat/$name.zip")
  fi
done
aapt2 compile --dir src/main/res -o "$out/flat/app.zip"
aapt2 link -o "$out/resources.ap_" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --manifest src/main/AndroidManifest.xml --auto-add-overlay --warn-manifest-validation \
  "${overlays[@]}" -R "$out/flat/app.zip" -A src/main/assets \
  --java "$out/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed src/main/java/com/ralnezo/mobility/R.java is the app's R.
rm "$out/generated-sources/r/com/ralnezo/mobility/R.java"
