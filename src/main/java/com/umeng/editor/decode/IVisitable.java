/*
 * Lets an object receive an IVisitor through its one accept method.
 */
package com.umeng.editor.decode;

public interface IVisitable {
	void accept(IVisitor visitor);
}
