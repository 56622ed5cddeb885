/*
 * Tests of how chart text lines of the form "src->dst,dst:text" become entries in Maze.hash, keyed
 * by source number. Each test builds a Maze on the Robolectric application, sets its content and
 * calls initial_all.
 */
package com.elsalin.flowchart;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which Maze.fix_content reads the chart's lines. */
@RunWith(RobolectricTestRunner.class)
public class MazeTest {
    static Maze parse(String content) {
        Maze maze = new Maze(RuntimeEnvironment.getApplication());
        // content must be set before initial_all, which reads it.
        maze.content = content;
        maze.initial_all();
        return maze;
    }

    @Test
    public void lineWithoutColonOrWithEmptySourceIsSkipped() {
        // "1->2" has no colon and "->2:none" has an empty source, so both are skipped and only
        // node 2 is left.
        assertEquals("[2]", parse("1->2\n->2:none\n2->1:two").hash.keySet().toString());
    }

    @Test
    public void badDestinationIsDroppedAlone() {
        // The empty entry and the out-of-range number are dropped on their own. " 3" with a
        // leading space still becomes 3, and the text stays intact.
        Node node = parse("1->2,,99999999999, 3:one").hash.get(1);
        assertEquals("[2, 3]", node.dst.toString());
        assertEquals("one", node.content);
    }

    @Test
    public void spaceBeforeTheArrowIsAllowed() {
        assertEquals("[2]", parse("1 ->2:one").hash.get(1).dst.toString());
    }

    @Test
    public void repeatedSourceReplacesTheEarlierLine() {
        // The later line for source 1 replaces both the destinations and the text.
        Node node = parse("1->2:first\n1->3:second").hash.get(1);
        assertEquals("[3]", node.dst.toString());
        assertEquals("second", node.content);
    }

    @Test
    public void lineWithNoDestinationGivesNodeWithoutArrows() {
        // "4->:end" gives node 4 an empty destination list but keeps its text.
        Maze maze = parse("3->4:three\n4->:end");
        assertEquals("[]", maze.hash.get(4).dst.toString());
        assertEquals("end", maze.hash.get(4).content);
    }
}
