/*
 * Lists the four edges, left, right, top and bottom.
 */
package com.elrolin.express.enums;

public enum DragEdge
{
	Left, Right, Top, Bottom;
}
