// Stand-in for the Fenlario framework's PathConfiguration, which no registry serves: only the
// Location that RalnezoApplication hands to Fenlario.loadPathConfiguration.
package dev.fenlario.core.turbo.config

class PathConfiguration {
    data class Location(
        val assetFilePath: String,
        val remoteFileUrl: String
    )
}
