/*
 * A shared-mesh particle that moves by integrating velocity and acceleration on each
 * updateParticle call and switches itself off when an age or floor limit is hit. Every instance is
 * built from one static triangle mesh, starts hidden, and is given its settings through the
 * setters. updateCenter resets age, position, frame count and object id, and is run both at
 * construction and on every death, so a disabled particle is ready for reuse.
 */
package raft.jumpy.objects;

import com.peldanex.core.Color;
import com.peldanex.core.Object3D;
import com.peldanex.core.Vector3;

public final class BlastParticle extends Object3D {
  /**
   * Scratch vector handed to getTranslation when reading the particle's height.
   */
  private static final Vector3 zeroVector = new Vector3();
  private static Object3D blastMesh = null;

  static {
    // One triangle turned 45 degrees about Z and baked in, then compacted and built once; every
    // particle's constructor passes it to super.
    blastMesh = new Object3D(1);

    blastMesh.addTriangleVectors(new Vector3(-1, -1, 0),
        new Vector3(1, 1, 0),
        new Vector3(1, -1, 0));
    blastMesh.setTexture("particle_blast");

    blastMesh.rotateZ((float) Math.PI / 4);
    blastMesh.applyScale();
    blastMesh.resetRotation();

    blastMesh.getMesh().compact();

    blastMesh.prepareBuild();
    blastMesh.build();
  }

  private Vector3 velocity;

  private Vector3 acceleration;
  private int particleType;

  private String meshName;
  private long age;
  private long maxAge;
  private long deathTime;
  private float floorY;
  private int frameCount;
  static final Vector3 originTranslation = new Vector3();

  public BlastParticle() {
    super(blastMesh);

    velocity = new Vector3();
    acceleration = new Vector3();
    meshName = "";
    age = 0;
    // -1 here and in deathTime means that limit is off; update tests maxAge > 0 and deathTime !=
    // -1.
    maxAge = -1;
    deathTime = -1;
    // Sentinel for "no floor"; the floor test is skipped while floorY still equals this value.
    floorY = 1e16f;
    frameCount = 0;

    // Bakes a random turn of 0 to 6 radians about Z into this instance, so particles do not all
    // look the same.
    rotateZ(6 * (float) Math.random());
    applyScale();
    resetRotation();

    enableLocalRotation();
    setEnabled(true);
    hide();
    setColor(Color.PARTICLE);
    disableCollision();
    commitTransform();
    updateCenter();

    build();
    // Set after build so that a later setTexture("particle_blast") is skipped as a repeat.
    meshName = "particle_blast";
  }

  @Override
  public final void setTexture(String newMesh) {
    if (!meshName.equals(newMesh)) {
      super.setTexture(newMesh);
      meshName = newMesh;
    }
  }

  public final void setDeathTime(long maxAge) {
    deathTime = maxAge;
  }

  public final void setBlendMode(Color mode) {
    setColor(mode);
  }

  public final void getAccumulatedScale(float floorY) {
    this.floorY = floorY;
  }

  public final void setVelocity(Vector3 vector) {
    velocity.set(vector);
    // The 0.016 factor matches the 16 units that age gains per update.
    velocity.scale(0.016f);
  }

  public final void setAcceleration(Vector3 vector) {
    acceleration.set(vector);
    acceleration.scale(0.016f);
  }

  public final void initialize(int maxAge) {
    this.maxAge = maxAge;
  }

  public final int computeBoundingBox() {
    return particleType;
  }

  public final void cachedMatrix(int blendMode) {
    particleType = blendMode;
  }

  public final void updateCenter() {
    age = 0;
    resetTranslation();
    frameCount = 0;
    setObjectId(1000);
  }

  public final void updateParticle() {
    if (isEnabled()) {
      // Each call adds 16 to age, so maxAge and deathTime are counted in those units.
      age += 16L;
      frameCount++;
      velocity.add(acceleration);
      translate(velocity);

      // Count down once the maximum age is passed.
      if ((maxAge > 0) && (age > maxAge)) {
        // Once past maxAge, each update sets the id to getIndex() minus 50; at zero or below the
        // particle is reset and disabled.
        int currentID = getIndex() - 50;
        setObjectId(currentID);
        if (currentID <= 0) {
          updateCenter();
          setEnabled(false);
        }
      }

      // Destroy particle if needed.
      if (((deathTime != -1) && (age > deathTime))
          || ((frameCount > 10)
              && (floorY != 1e16f)
              && (getTranslation(zeroVector).y >= floorY))) {
        updateCenter();
        setEnabled(false);
      }
    }
  }

}
