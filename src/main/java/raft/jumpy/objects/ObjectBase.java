package raft.jumpy.objects;

import raft.jumpy.BoardElement;

/**
 * Base for board objects; keeps the board element it was made from.
 */
public abstract class ObjectBase extends Actor {

  final BoardElement element;

  ObjectBase(BoardElement element) {
    this.element = element;
  }
}
