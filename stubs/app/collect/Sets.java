// Stands in for Guava's Sets.equalsImpl and hashCodeImpl: equality and hash code as java.util.Set
// defines them.
package app.collect;

import java.util.Set;

public final class Sets {
  private Sets() {}

  public static boolean equalsImpl(Set<?> s, Object object) {
    if (s == object) return true;
    if (!(object instanceof Set)) return false;
    Set<?> o = (Set<?>) object;
    try {
      return s.size() == o.size() && s.containsAll(o);
    } catch (NullPointerException | ClassCastException e) {
      return false;
    }
  }

  public static int hashCodeImpl(Set<?> s) {
    int h = 0;
    for (Object o : s) h += o == null ? 0 : o.hashCode();
    return h;
  }
}
