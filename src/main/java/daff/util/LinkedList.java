package daff.util;

/**
 * Singly linked list that keeps its items in the order they were added. Like ArrayList, contains
 * and remove(Object) compare by reference (==).
 */
public class LinkedList {
    private Node first;
    private Node last;
    private int count;

    /**
     * One link of the list; getNext() is null after the last item.
     */
    public static class Node {
        private Object data;
        private Node next;

        Node(Object data) {
            this.data = data;
        }

        public Object getData() {
            return this.data;
        }

        public Node getNext() {
            return this.next;
        }
    }

    public void add(Object obj) {
        Node node = new Node(obj);
        if (this.first == null)
            this.first = node;
        else
            this.last.next = node;
        this.last = node;
        this.count++;
    }

    public Node getFirst() {
        return this.first;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public Object get(int index) {
        if (index < 0 || index >= this.count)
            return null;
        Node node = this.first;
        for (int i = 0; i < index; i++)
            node = node.next;
        return node.data;
    }

    public boolean contains(Object obj) {
        for (Node node = this.first; node != null; node = node.next) {
            if (node.data == obj)
                return true;
        }
        return false;
    }

    /**
     * Removes the first identical reference; returns false when there is none.
     */
    public boolean remove(Object obj) {
        Node previous = null;
        for (Node node = this.first; node != null; previous = node, node = node.next) {
            if (node.data == obj) {
                unlink(previous, node);
                return true;
            }
        }
        return false;
    }

    /**
     * An out-of-range index removes nothing and returns null.
     */
    public Object remove(int index) {
        if (index < 0 || index >= this.count)
            return null;
        Node previous = null;
        Node node = this.first;
        for (int i = 0; i < index; i++) {
            previous = node;
            node = node.next;
        }
        unlink(previous, node);
        return node.data;
    }

    private void unlink(Node previous, Node node) {
        if (previous == null)
            this.first = node.next;
        else
            previous.next = node.next;
        if (this.last == node)
            this.last = previous;
        this.count--;
    }

    public int size() {
        return this.count;
    }

    public void clear() {
        this.first = null;
        this.last = null;
        this.count = 0;
    }
}
