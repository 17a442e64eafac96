/*
 * Declares the callbacks begin, visit (takes a Mesh and returns a boolean), end and reset.
 */
package com.peldanex.core;

public interface FrameVisitor {
	
	  void begin();

	  boolean visit(Mesh frame);

	  void end();

	  void reset(); 
}
