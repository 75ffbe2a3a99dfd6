/*
 * Keeps a bounded set of chunk tickets alive for owners that keep requesting chunk sets. Each
 * touch renews an owner's lease for ten time units. tick merges the live leases into a desired set
 * and adds or removes tickets on a Backend, capped by a total limit, a per-call start budget and a
 * cap on chunks not yet ready. clear removes every active ticket and forgets every owner.
 */
package nl.quavovik.sbwdroneconfig;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class DroneChunkLeases<O> {
  interface Backend {
    void add(long chunk);

    boolean ready(long chunk);

    void remove(long chunk);
  }

  private static final class Lease {
    final Set<Long> chunks;
    long expires;

    Lease(Set<Long> chunks, long expires) {
      this.chunks = chunks;
      this.expires = expires;
    }
  }

  private final Map<O, Lease> owners = new LinkedHashMap<>();
  /**
   * Maps each ticketed chunk to the last time it was desired or added.
   */
  private final Map<Long, Long> active = new LinkedHashMap<>();
  private final int limit;
  private final int ownerLimit;
  private Set<Long> desired = Set.of();
  private boolean dirty;

  DroneChunkLeases(int limit, int ownerLimit) {
    this.limit = limit;
    this.ownerLimit = ownerLimit;
  }

  void touch(O owner, Set<Long> chunks, long now) {
    // 81 is a 9×9 square, or radius four around a centre chunk. New owners beyond ownerLimit are
    // silently ignored.
    if (chunks.size() > 81) throw new IllegalArgumentException("Extra ticket radius exceeds four chunks");
    if (!owners.containsKey(owner) && owners.size() >= ownerLimit) return;
    Lease previous = owners.get(owner);
    // An unchanged set only extends the expiry. A different set replaces the lease and marks the
    // desired union for rebuilding.
    if (previous != null && previous.chunks.equals(chunks)) {
      previous.expires = now + 10;
      return;
    }
    owners.put(owner, new Lease(Collections.unmodifiableSet(new LinkedHashSet<>(chunks)), now + 10));
    dirty = true;
  }

  void release(O owner) {
    if (owners.remove(owner) != null) dirty = true;
  }

  int tick(long now, int starts, int pendingLimit, Backend ordinary) {
    int added = 0;
    if (owners.values().removeIf(lease -> now > lease.expires)) dirty = true;
    if (dirty) {
      desired = new LinkedHashSet<>();
      for (Lease lease : owners.values()) desired.addAll(lease.chunks);
      dirty = false;
    }
    // Undesired chunks that are already loaded keep their ticket for up to 20 ticks after last being wanted.
    Iterator<Map.Entry<Long, Long>> stale = active.entrySet().iterator();
    int pending = 0;
    while (stale.hasNext()) {
      Map.Entry<Long, Long> entry = stale.next();
      if (desired.contains(entry.getKey())) entry.setValue(now);
      // A ticket is dropped when it has gone undesired for over 20 ticks, or at once when it is
      // undesired and not ready. Kept tickets that are not ready count toward pending.
      if (now - entry.getValue() > 20 || (!desired.contains(entry.getKey())
        && !ordinary.ready(entry.getKey()))) {
        ordinary.remove(entry.getKey());
        stale.remove();
      } else if (!ordinary.ready(entry.getKey())) pending++;
    }
    for (long chunk : desired) {
      // Stops when the start budget, the total limit or the pending cap is reached.
      if (starts <= 0 || active.size() >= limit || pending >= pendingLimit) break;
      if (active.containsKey(chunk)) continue;
      ordinary.add(chunk);
      active.put(chunk, now);
      starts--;
      added++;
      if (!ordinary.ready(chunk)) pending++;
    }
    return added;
  }

  int pending(Backend ordinary) {
    return (int) active.keySet().stream().filter(chunk -> !ordinary.ready(chunk)).count();
  }

  void clear(Backend ordinary) {
    active.keySet().forEach(ordinary::remove);
    active.clear();
    owners.clear();
    desired = Set.of();
    dirty = false;
  }

  int tickets() {
    return active.size();
  }

  int owners() {
    return owners.size();
  }

}
