/*
 * Holds one debugger event request: its id, suspend policy, an optional hit count, and a linked
 * chain of modifiers that each event is tested against. Modifiers are appended as the
 * specification arrives. eventRequestCompleted must be called before any event can match. The
 * count governs both matching and lifetime, and survive() reports when the request is spent.
 * Subclasses override the add methods or completion to plant VM breakpoints or send replies, and
 * dispose to undo them.
 */
package ist.s3.debug.req;

import solriTro.lang.support.SolritroStringSupport;

import ist.s3.debug.EventFilter;
import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.modifier.ClassMatchOrExcludeEventModifier;
import ist.s3.debug.modifier.ClassOnlyEventModifier;
import ist.s3.debug.modifier.CountEventModifier;
import ist.s3.debug.modifier.EventModifier;
import ist.s3.debug.modifier.ExceptionOnlyEventModifier;
import ist.s3.debug.modifier.FieldOnlyEventModifier;
import ist.s3.debug.modifier.InstanceOnlyEventModifier;
import ist.s3.debug.modifier.LocationOnlyEventModifier;
import ist.s3.debug.modifier.StepEventModifier;
import ist.s3.debug.modifier.ThreadOnlyEventModifier;

/**
 * A container object in which an event request is specified A filter element
 * must be used to uniquely identify the filter so it can potentially be reused
 * 
 */
public class EventRequest extends solriTro.lang.Object 
{
	/**
	 * -1 means no count modifier was given, so the request matches without limit; a positive value
	 * is a countdown of matching events.
	 */
	private int count;
	public byte suspendPolicy;
	public EventModifier rootModifier;

	public EventFilter filter;

	public int reqID;
	private boolean completed;

	public EventRequest(EventFilter filter, int reqID) {
		this.filter = filter;
		this.reqID = reqID;
		count = -1;
	}

	/**
	 * La spécification de cette requête a été complètement reçue.
	 */
	public void eventRequestCompleted() {
		completed = true;
	}

	public int error = 0;

	/**
	 * @return vrai tant que cette requête doit continuer à survivre.
	 */
	public boolean survive() {
		return count != 0;

	}

	/**
	 * 
	 * @param e
	 * @return vrai si l'événement satisfait la requête ; le compteur est
	 *         décrémenté le cas échéant.
	 */

	public final boolean eventMatchesRequest(JDWPEvent e) {
		// Until the whole specification has been received, no event matches.
		if (!completed)
			return false;
		// A null chain means no filtering, so every event passes this test.
		if (rootModifier != null && !rootModifier.eventMatchesTree(e))
			return false;

		// The countdown only moves for events that already passed the modifiers. With count 3, the
		// first two such events return false, the third returns true and leaves count at 0. From
		// then on both flags stay false and survive() is false. Any count below -1 never matches.
		boolean ins = (count == -1);
		boolean sup = count > 0 ? (((--count) == 0)) : false;

		return ins || sup;
	}

	/**
	 * The first modifier becomes the root; later ones are handed to the root to append to its
	 * chain.
	 */
	private void enqueueModifier(EventModifier e) {
		if (rootModifier == null)
			rootModifier = e;
		else
			rootModifier.addEventModifier(e);
	}

	/**
	 * @param er
	 *            l'autre requête à comparer
	 * @return true si chaque filtre est égal
	 */
	public boolean equals(EventRequest er){
		// Equal only if suspend policy, count and the modifier chains match pairwise in order and
		// both chains have the same length.
		if (suspendPolicy != er.suspendPolicy)
			return false;
		if (count != er.count)
			return false;
		EventModifier thisMod = rootModifier;
		EventModifier erMod = er.rootModifier;
		while (thisMod != null) {
			if (erMod == null)
				return false;
			if (!erMod.equals(thisMod))
				return false;
			thisMod = thisMod.next;
			erMod = erMod.next;
		}
		// A longer chain on the other request makes them unequal.
		return erMod == null;
	}

	public void addClassMatchOrExcludeModifier(
			ClassMatchOrExcludeEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void addClassOnlyEventModifier(ClassOnlyEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void addCountEventModifier(CountEventModifier modifier) {
		// The count modifier is not chained; it only sets the countdown, and a later one
		// overwrites an earlier one.
		count = modifier.count;
	}

	public void addExceptionOnlyEventModifier(
			ExceptionOnlyEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void addFieldOnlyEventModifier(FieldOnlyEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void addInstanceOnlyEventModifier(InstanceOnlyEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void addLocationOnlyEventModifier(LocationOnlyEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void addStepEventModifier(StepEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void addThreadOnlyEventModifier(ThreadOnlyEventModifier modifier) {
		enqueueModifier(modifier);
	}

	public void dispose() {
		// The root is responsible for disposing the rest of the chain.
		if(rootModifier!=null) rootModifier.dispose();
	}

	public String toString() {
		// The intermediate VM string is freed once converted.
		return SolritroStringSupport.toStringAndFree(i2j_toString());
	}

	public solriTro.lang.String i2j_toString() {

		solriTro.lang.StringBuilder sb =new solriTro.lang.StringBuilder();
		sb.append(SolritroStringSupport.internString("EventRequest:: id="));
		sb.append(reqID);
		sb.append('\n');

		EventModifier mod = rootModifier;
		while(mod != null) {
			sb.append(SolritroStringSupport.internString("EventModifier_"));
			// Each modifier appears as its hashCode truncated to one char, not as a number.
			sb.append((char)mod.hashCode());
			sb.append('\n');
			mod = mod.next;
		}
	      
		return sb.i2j_toString();
	}

	
}
