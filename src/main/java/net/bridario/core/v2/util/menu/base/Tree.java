package net.bridario.core.v2.util.menu.base;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree of node data with a root node. Each node knows its parent, so the menu can go back up
 * from any node; the root's parent is null.
 */
public class Tree<T> {

    private final Node<T> root;

    public Tree(T rootData) {
        root = new Node<T>(rootData);
    }

    public Node<T> getRoot() {
        return root;
    }

    public static class Node<T> {

        private final T data;
        private Node<T> parent;
        private final List<Node<T>> children = new ArrayList<Node<T>>();

        public Node(T data) {
            this.data = data;
        }

        /**
         * Appends the child and makes this node its parent.
         */
        public void addChild(Node<T> child) {
            child.parent = this;
            children.add(child);
        }

        public T getData() {
            return data;
        }

        public Node<T> getParent() {
            return parent;
        }

        public List<Node<T>> getChildren() {
            return children;
        }
    }
}
