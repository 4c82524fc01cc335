// Stand-in for Maven's ArtifactVersion: a mod version as FML reports it.
package org.apache.maven.artifact.versioning;

public interface ArtifactVersion {
}
