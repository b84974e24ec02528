/*
 * Exercises UriPattern parsing, conflict detection and URI building. Labels come from {name} path
 * segments and from name={label} query pairs, and a {name+} label at the end of the path covers
 * several segments. Two patterns conflict when some path could match both. Specificity routing
 * lets a literal segment coexist with a label at the same place.
 */
package com.amazon.coral.util.http.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class UriPatternTest {

  @Test
  public void parsesPathAndQueryLabels() {
    UriPattern p = new UriPattern("/things/{id}/files/{path+}?mode=full&page={page}&verbose");
    // getLabels keeps pattern order, with path labels before query labels. The literal mode=full
    // and the bare verbose query items carry no label.
    assertEquals(Arrays.asList("id", "path", "page"), p.getLabels());
    assertEquals(Arrays.asList("id", "path"), p.getPathPatternLabels());
    assertEquals(Arrays.asList("page"), p.getQueryPatternLabels());
  }

  @Test
  public void refusesMalformedPatterns() {
    // Each string breaks one rule, in order: a greedy label not at the end, a repeated label, a
    // label sharing a segment with text, an empty label, a label used as a query key, and null.
    for (String bad : new String[] {"/a/{p+}/b", "/a/{x}/{x}", "/a/b{x}", "/a/{}", "/a?{k}=1", null}) {
      try {
        new UriPattern(bad);
        fail(bad);
      } catch (InvalidPatternException expected) {
      }
    }
  }

  @Test
  public void findsConflicts() {
    assertTrue(new UriPattern("/a/{x}").conflictsWith(new UriPattern("/a/b")));
    assertFalse(new UriPattern("/a/b").conflictsWith(new UriPattern("/a/c")));
    assertTrue(new UriPattern("/a/{p+}").conflictsWith(new UriPattern("/a/b/c")));
    // A greedy label needs at least one segment, so /a/{p+} does not match /a.
    assertFalse(new UriPattern("/a/{p+}").conflictsWith(new UriPattern("/a")));
    // Label names and the query part do not change equivalence here: /a/{x} and /a/{y}?q=1 match
    // the same paths.
    assertEquals(UriPattern.ConflictType.EQUIVALENT_CONFLICT,
        new UriPattern("/a/{x}").conflictType(new UriPattern("/a/{y}?q=1")));
  }

  @Test
  public void specificityRoutingAllowsMoreSpecificPatternsAndRoutesOnQueryValues() {
    UriPattern label = UriPattern.forSpecificityRouting("/a/{x}");
    assertEquals(UriPattern.ConflictType.SPECIFICITY_CONFLICT,
        label.conflictType(UriPattern.forSpecificityRouting("/a/b")));
    assertEquals(UriPattern.ConflictType.EQUIVALENT_CONFLICT,
        label.conflictType(UriPattern.forSpecificityRouting("/a/{y}")));
    // Under specificity routing, the differing literal query values m=1 and m=2 keep the two
    // patterns apart.
    assertEquals(UriPattern.ConflictType.NO_CONFLICT, UriPattern.forSpecificityRouting("/a?m=1")
        .conflictType(UriPattern.forSpecificityRouting("/a?m=2")));
  }

  @Test
  public void builderFillsLabelsAndRefusesAMissingPathLabel() {
    UriPattern p = new UriPattern("/things/{id}/files/{path+}?mode=full&page={page}&verbose");
    UriBuilder b = p.newBuilder();
    b.addLabel("id", "a");
    // Adding a label a second time joins the values with a comma, and the space is percent-encoded
    // as %20.
    b.addLabel("id", "b c");
    b.addLabel("path", "x/y z");
    b.addQueryMapValue("q", "1&2");
    // The greedy path label keeps its slash unencoded, and the added query value has & encoded as
    // %26. The built URI starts without a leading slash, and literal query items come before added
    // ones.
    assertEquals("things/a,b%20c/files/x/y%20z?mode=full&verbose&q=1%262", b.newUri());
    try {
      // With the path labels id and path never added, newUri throws IllegalArgumentException.
      p.newBuilder().newUri();
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }
}
