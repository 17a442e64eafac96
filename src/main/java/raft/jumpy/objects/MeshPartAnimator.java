/*
 * Moves groups of vertices, called parts, within one mesh. Part i covers vertex indices from
 * mesh.first[i] up to but not including mesh.first[i + 1]. A part is hidden by adding 5000 to its
 * y values. y = 2500 marks the split between raised and lowered vertices. onFrame does nothing, so
 * vertices change only when these methods are called.
 */
package raft.jumpy.objects;

import com.peldanex.core.Vector3;
import com.peldanex.core.VertexController;
import raft.jumpy.ArrayPair;

import java.util.Arrays;

/** Manages part based animation for a single mesh. */
final class MeshPartAnimator extends VertexController {

  private final ArrayPair mesh;
  private final boolean[] partsDone;

  MeshPartAnimator(ArrayPair mesh) {
    this.mesh = mesh;
    partsDone = new boolean[mesh.first.length];
    // Every part starts marked done; liftPart raises a part only while its flag is true, then
    // clears the flag so repeat calls do nothing.
    Arrays.fill(partsDone, true);
  }

  @Override
  public final void onFrame() {}

  // Raises the part 5000 units.
  final void liftPart(int i) {
    if (partsDone[i]) {
      Vector3[] vertices = getVertices();
      for (int index = mesh.first[i], last = mesh.first[i + 1]; index < last; ++index) {
        vertices[index].y += 5000;
      }
      partsDone[i] = false;
    }
  }

  // Moves a part up by a small step.
  final void advancePart(int i) {
    Vector3[] vertices = getVertices();
    for (int index = mesh.first[i], last = mesh.first[i + 1]; index < last; ++index) {
      vertices[index].x += 0;
      // Each call moves the whole part up by a fixed 0.0053333337; the x and second y additions
      // add zero.
      vertices[index].y += 0.0053333337f;
      vertices[index].y += 0;
    }
  }

  // Lowers a part.
  final void lowerPart(int i, int numParts) {
    if (numParts <= 0 || numParts > 2) {
      throw new IllegalArgumentException("partNo: " + numParts + " , numParts: 2");
    }
    Vector3[] vertices = getVertices();
    int startIndex = mesh.first[i];
    int endIndex = mesh.first[i + 1];
    int range = endIndex - startIndex;
    // numParts 1 picks the first half of the part and 2 the second; for range 10 these are offsets
    // 0 to 4 and 5 to 9.
    int index = startIndex + (range * (numParts - 1)) / 2;
    endIndex = startIndex + (range * numParts) / 2;
    for (; index < endIndex; ++index) {
      // Only vertices above 2500 are lowered, so a second call on the same half changes nothing.
      if (vertices[index].y > 2500f) {
        vertices[index].y -= 5000f;
      }
    }
  }

  // Raises a part.
  final void raisePart(int i, int numParts) {
    if (numParts <= 0 || numParts > 2) {
      throw new IllegalArgumentException("partNo: " + numParts + " , numParts: 2");
    }
    Vector3[] vertices = getVertices();
    int startIndex = mesh.first[i];
    int endIndex = mesh.first[i + 1];
    int range = endIndex - startIndex;
    int index = startIndex + (range * (numParts - 1)) / 2;
    endIndex = startIndex + (range * numParts) / 2;
    for (; index < endIndex; ++index) {
      if (vertices[index].y < 2500f) {
        vertices[index].y += 5000f;
      }
    }
  }

}
