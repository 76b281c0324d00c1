package com.talvovia.finaletools;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

/*
 * Class ElemAttrFilter implements a filter which passes only elements
 * with a given tag name that carry a given attribute with a given value.
 * An empty name passes any element; an empty value passes any value.
 */

final class ElemAttrFilter implements NodeFilter
{
    ElemAttrFilter(final String name , final String attr , final String value)
    {
        this.name = name;
        this.attr = attr;
        this.value = value;
    }

    /**
     * Examines a node to determine whether it is subject to be included
     * by the iterator.
     *
     * @return Returns NodeFilter.FILTER_ACCEPT if the <code>Node</code>
     * is to be accepted, otherwise NodeFilter.FILTER_SKIP, so that the
     * element's children are still examined.
     */

    public short acceptNode(final Node node)
    {
        if(node.getNodeType() != Node.ELEMENT_NODE) {
            return NodeFilter.FILTER_SKIP;
        }
        final Element element = (Element)node;
        if(name.length() > 0 && !element.getTagName().equals(name)) {
            return NodeFilter.FILTER_SKIP;
        }
        if(!element.hasAttribute(attr)) {
            return NodeFilter.FILTER_SKIP;
        }
        if(value.length() > 0 && !element.getAttribute(attr).equals(value)) {
            return NodeFilter.FILTER_SKIP;
        }
        return NodeFilter.FILTER_ACCEPT;
    }

    private final String name;

    private final String attr;

    private final String value;
}
