/*
 * Checks ImmutableSet's builder, factories and table sizing. The builder drops repeats while
 * keeping first-occurrence order, and built sets must compare and hash like any java.util.Set.
 * construct and copyOf remove duplicates from arrays and collections, and nulls are rejected with
 * the offending index.
 */
package app.collect;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;

public class ImmutableSetTest {
  @Test
  public void builderGivesDistinctElementsInFirstOrder() {
    // Adding b, a, b, c and a gives b, a, c, because a repeat keeps the position of its first add.
    ImmutableSet.Builder<String> b = new ImmutableSet.Builder<String>().add("b").add("a").add("b");
    b.addCopy("c");
    b.add("a");
    ImmutableSet<String> set = b.build();
    assertEquals(List.of("b", "a", "c"), set.asList());
    // asList returns the same cached list instance on every call.
    assertSame(set.asList(), set.asList());
    assertEquals(List.of("b", "a", "c"), Arrays.asList(set.toArray()));
    assertTrue(set.contains("c"));
    assertFalse(set.contains("d"));
    Set<String> plain = new HashSet<>(List.of("a", "b", "c"));
    // Equality must hold both ways with a HashSet, and the hash must match it, as the Set contract
    // requires.
    assertTrue(set.equals(plain) && plain.equals(set));
    assertEquals(plain.hashCode(), set.hashCode());
    // the builder goes on from the distinct elements
    b.add("d");
    assertEquals(List.of("b", "a", "c", "d"), b.build().asList());
    // The set built earlier keeps its three elements after the builder grows.
    assertEquals(3, set.size());
  }

  @Test
  public void constructAndCopyOf() {
    Object[] pairs = new Object[20];
    // Twenty slots alternating x and y collapse to two elements.
    for (int i = 0; i < 20; i++) pairs[i] = i % 2 == 0 ? "x" : "y";
    ImmutableSet<Object> two = ImmutableSet.construct(20, pairs);
    assertEquals(Set.of("x", "y"), two);
    // copyOf on an ImmutableSet hands back that same instance.
    assertSame(two, ImmutableSet.copyOf(two));
    ImmutableSet<Object> one = ImmutableSet.construct(3, "z", "z", "z");
    assertEquals(Set.of("z"), one);
    assertEquals(Set.of(), new ImmutableSet.Builder<String>().build());
    assertEquals(Set.of("x", "y", "w"), ImmutableSet.copyOf(new HashSet<>(List.of("w", "x", "y"))));
    assertNotEquals(two, ImmutableSet.construct(2, "x", "w"));
    assertNotEquals(one, ImmutableSet.construct(2, "z", "w"));
  }

  @Test
  public void nullsAndTableSizes() {
    assertThrows(NullPointerException.class, () -> new ImmutableSet.Builder<String>().add(null));
    NullPointerException e =
        assertThrows(NullPointerException.class, () -> ImmutableSet.construct(3, "a", "b", null));
    // The message names the position of the first null, here index 2.
    assertEquals("at index 2", e.getMessage());
    // Expected sizes: at least 4, 5 elements fit in 8 but 6 need 16, and 0x3FFFFFFF elements reach
    // the 0x40000000 cap.
    assertEquals(4, ImmutableSet.chooseTableSize(0));
    assertEquals(8, ImmutableSet.chooseTableSize(5));
    assertEquals(16, ImmutableSet.chooseTableSize(6));
    assertEquals(0x40000000, ImmutableSet.chooseTableSize(0x3FFFFFFF));
    // Asking for 0x40000000 elements throws, with the message "collection too large".
    IllegalArgumentException big = assertThrows(IllegalArgumentException.class,
        () -> ImmutableSet.chooseTableSize(0x40000000));
    assertEquals("collection too large", big.getMessage());
  }
}
