/*
 * Base actor that keeps the level element it was built for.
 */
package raft.jumpy.objects;

import raft.jumpy.Element;

public abstract class ObjectBase extends Actor {

  final Element element;

  ObjectBase(Element element) {
    this.element = element;
  }
}
