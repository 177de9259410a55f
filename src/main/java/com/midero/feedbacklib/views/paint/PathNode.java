/*
 * addNode appends nodes in the order given, and clearList empties the list; the list lives only in
 * memory. Node is an inner class, so each node is created through a PathNode instance, as
 * pathNode.new Node().
 */
package com.midero.feedbacklib.views.paint;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The recorded touch points of a drawing, in order, in dip, each with its pen and time.
 */
public class PathNode {

    public class Node {
        public float x;
        public float y;
        public int PenColor;
        public int PenWidth;
        public int EraserWidth;
        public boolean IsPaint;
        public int TouchEvent;
        public long time;
    }

    private final List<Node> mNodeList = new ArrayList<>();

    public PathNode(Context context) {
    }

    public void addNode(Node node) {
        mNodeList.add(node);
    }

    public void clearList() {
        mNodeList.clear();
    }
}
