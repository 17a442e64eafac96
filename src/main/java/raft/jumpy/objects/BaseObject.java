/*
 * Base for tile objects: keeps the level and tile, and update does nothing unless overridden.
 */
package raft.jumpy.objects;

import raft.jumpy.Tile;

public abstract class BaseObject extends ObjectBase {
   Level world;
   final raft.jumpy.Level context;
   final Tile data;

   public BaseObject(raft.jumpy.Level level, Tile data) {
      super(data);
      this.context = level;
      this.data = data;
   }

   public void update() {
   }
}
