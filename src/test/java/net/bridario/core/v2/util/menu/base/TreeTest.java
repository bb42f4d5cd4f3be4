package net.bridario.core.v2.util.menu.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // no need for the app's start-up
public class TreeTest {

	@Test
	public void addedNodesLeadBackUpToTheRoot() {
		Tree<String> tree = new Tree<String>("ROOT");
		Tree.Node<String> juegos = new Tree.Node<String>("Juegos");
		Tree.Node<String> ranking = new Tree.Node<String>("Ranking");
		tree.getRoot().addChild(juegos);
		juegos.addChild(ranking);

		assertSame(juegos, ranking.getParent());
		assertSame(tree.getRoot(), juegos.getParent());
		assertNull(tree.getRoot().getParent());

		// The walk Util.calculeNodeLevel makes: two steps from the grandchild to the root.
		int level = 0;
		Tree.Node<String> node = ranking;
		while (node.getParent() != null) {
			level++;
			node = node.getParent();
		}
		assertEquals(2, level);
		assertSame(tree.getRoot(), node);
	}
}
