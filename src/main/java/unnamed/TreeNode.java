/*
 * A node of a parsed tree that holds a tag, text, name/value attribute pairs and ordered children.
 * addChild also sets the child's parent link. A missing attribute returns "" rather than null.
 */
package unnamed;

import java.util.Vector;

// 树节点类
public final class TreeNode
{
	public String tag;
	public String text;
	public TreeNode parent;
	public Vector attributes;
	public Vector children;
	
	public TreeNode()
	{
		tag = "";
		text = "";
		parent = null;
		attributes = new Vector();
		children = new Vector();
	}
	
	public final void addChild(TreeNode child)
	{
		children.addElement(child);
		child.parent = this;
	}
	
	public final String getAttribute(String name)
	{
		int count;
		
		if ((count = attributes.size()) <= 0) return "";
		
		for (int i = 0; i < count; i++)
		{
			StringPair pair = (StringPair)attributes.elementAt(i);
			
			if (pair.first.equals(name)) {
				return pair.second;
			}
		}
		
		return "";
	}
	
	public final TreeNode getChild(String childTag, int index)
	{
		int count;
		TreeNode child = null;
		
		if ((count = children.size()) <= 0) return null;
		
		for (int i = 0; i < count; i++)
		{
			TreeNode node = (TreeNode)children.elementAt(i);
			
			// index counts down only on tag matches, so getChild("item", 1) returns the second
			// "item" child. Later matches find index already negative and are not taken, and the
			// method returns null when there are fewer matches.
			if (node.tag.equals(childTag) && index-- == 0) {
				child = node;
			}
		}
		
		return child;
	}
}
