/*
 * Builds a fixed in-memory group tree for tests that need no server; initSource and
 * resyncWithServer do nothing. Each getTree call creates a new Tree: a root with id 1, children A
 * (id 9) and B (id 2), each with two children holding ids 3 to 6, and a further group added with
 * no parent or id set.
 */
package net.talvomex.rssp.web.applet;

import net.talvomex.rssp.entity.Group;
import net.talvomex.rssp.entity.Tree;

/**
 * TestGroupDataSource
 * <p>
 * An implementation of a GroupDataSource, to help with unit testing.
 */
public class TestGroupDataSource implements GroupDataSource
{

  public void initSource()
  {
  }

  /**
   * @return Tree The populated tree
   */
  public Tree getTree()
  {
    Tree tree = new Tree();
    Group a = new Group("Group A");
    Group b = new Group("Group B");
    Group a1 = new Group("Group A-1");
    Group a2 = new Group("Group A-2");
    Group b1 = new Group("Group B-1");
    Group b2 = new Group("Group B-2");
    Group c = new Group("Gorup C");
    Group root = new Group("Enterprise Groups");

    root.setId(1);
    a.setParent(root);
    a.setId(9);

    b.setParent(root);
    b.setId(2);

    a1.setId(3);
    a1.setParent(a);

    a2.setId(4);
    a2.setParent(a);

    b1.setId(5);
    b1.setParent(b);

    b2.setId(6);
    b2.setParent(b);

    tree.add(root);
    tree.add(a);
    tree.add(b);
    tree.add(a1);
    tree.add(a2);
    tree.add(b1);
    tree.add(b2);
    tree.add(c);

    return tree;
  }

  public void resyncWithServer()
  {
  }

}
