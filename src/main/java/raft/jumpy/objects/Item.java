/*
 * Base for in-game item behaviours: keeps the item data, its host level and two shared scratch
 * vectors.
 */
package raft.jumpy.objects;

import com.peldanex.core.Vector3;

public abstract class Item extends ObjectBase {

  static final Vector3 emptyVector = new Vector3(), sparkVector = new Vector3();

  /**
   * Assigned by objects.Level after construction.
   */
  Level level;
  final raft.jumpy.Item item;
  final raft.jumpy.Level hostGame;

  Item(raft.jumpy.Level hostGame, raft.jumpy.Item item) {
    super(item);

    this.hostGame = hostGame;
    this.item = item;
  }

  public void update() {
  }
}
