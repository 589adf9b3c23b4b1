/*
 * Visitor with one visit overload per node class, chosen by static type.
 */
package com.umeng.editor.decode;

public interface IVisitor {
	void visit(BNSNode node);
	void visit(BTagNode node);
	void visit(BTXTNode node);
}
