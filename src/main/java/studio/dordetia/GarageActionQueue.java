/*
 * Holds garage action ids for later processing, mapping each id to its action string through a
 * copy taken at construction; offer queues ids and poll drains them oldest first.
 */
package studio.dordetia;

import java.util.List;
import java.util.ArrayDeque;
import java.util.Map;

/**
 * Bounded FIFO of garage action ids. A new action replaces the latest queued
 * action of the same family unless a family-less action is queued after it.
 */
public final class GarageActionQueue {
    public static final int CAPACITY = 16;
    public enum Offer { ACCEPTED, COALESCED, BUSY, INVALID }
    private final Map<Integer, String> actions;
    private final ArrayDeque<Integer> pending = new ArrayDeque<>();
    public GarageActionQueue(Map<Integer,String> actions) { this.actions = Map.copyOf(actions); }

    /**
     * Scans from newest to oldest for a same-family id and stops at the first family-less one; a
     * match is removed and the new id appended, so it moves to the tail. Coalescing skips the
     * capacity check since the size is unchanged. Example: [track a, laps 3] plus track b gives
     * [laps 3, track b].
     */
    public Offer offer(int id) {
        if (!actions.containsKey(id)) return Offer.INVALID;
        String family = family(id);
        if (family != null) for (var i = pending.descendingIterator(); i.hasNext();) {
            String other = family(i.next());
            if (other == null) break;
            if (family.equals(other)) { i.remove(); pending.addLast(id); return Offer.COALESCED; }
        }
        if (pending.size() == CAPACITY) return Offer.BUSY;
        pending.addLast(id);
        return Offer.ACCEPTED;
    }
    /**
     * Returns null when the queue is empty.
     */
    public Integer poll(){ return pending.pollFirst(); }
    public int size(){ return pending.size(); }
    public boolean isEmpty(){ return pending.isEmpty(); }
    public List<Integer> snapshot(){ return List.copyOf(pending); }
    /**
     * Family is the prefix group of the action string, or null; the id must be a key of actions.
     */
    private String family(int id){
        String action=actions.get(id);
        return action.startsWith("apexrace:track/")?"track":action.startsWith("bm_physics:kids/team_")?"team":
               action.startsWith("bm_physics:kids/format_")?"format":action.startsWith("apexrace:laps/")?"laps":
               action.startsWith("apexrace:pace/")?"pace":action.startsWith("apexrace:rival_pits/")?"rival_pits":
               action.startsWith("apexrace:helmet/")?"helmet":action.startsWith("apexrace:suit/")?"suit":null;
    }
}
