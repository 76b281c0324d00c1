package com.talvovia.finaletools;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/*
 * Class DirectionFilter implements a filter which passes only
 * nodes whose parent element has a particular tag name, and
 * counts the nodes which it has passed.
 */

final class DirectionFilter implements NodeFilter
{
    /**
     * Returns the count of nodes which have been passed as a result
     * of invocations of the {@code acceptNode} method since this
     * instance was constructed or last reset.
     *
     * @return The count of nodes which were passed.
     *
     * @see #acceptNode
     */

    public int getCount()
    {
        return count;
    }

    /**
     * Examines a node to determine whether it is subject to be included
     * by the iterator.
     *
     * @return Returns NodeFilter.FILTER_ACCEPT if the <code>Node</code>
     * is to be accepted, otherwise NodeFilter.FILTER_REJECT.
     */

    public short acceptNode(final Node node)
    {
        final Node parent = node.getParentNode();
        if(parent.getNodeType() != Node.ELEMENT_NODE) {
            return NodeFilter.FILTER_REJECT;
        }
        if(((Element)parent).getTagName().equals(tagName)) {
            ++count;
            return NodeFilter.FILTER_ACCEPT;
        }
        return NodeFilter.FILTER_REJECT;
    }

    /**
     * Resets the count of passed nodes to zero.
     *
     * @see #acceptNode
     */

    public void reset()
    {
        count = 0;
    }

    private int count = 0;

    private static final String tagName;

    static {
        final char[] array = "".toCharArray();
        for(int i = 0 , key , length = array.length ; i < length ; ++i) {
            switch(i % 5) {
                case 0:
                    key = 65;
                    break;
                case 1:
                    key = 82;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 112;
                    break;
            }
            array[i] ^= key;
        }
        tagName = new String(array).intern();
    }

}
