/*
 * Keeps the debugger's event requests in one table per IST event kind, and for each event the
 * interpreter reports it decides which requests match and whether to suspend the thread or the
 * whole VM. eventRequest picks a slot through findFreeSpace and returns an id that packs the kind
 * in the top four bits and the slot in the rest. The add...Modifier methods and
 * finalizeEventRequest look the request up by that id, so they must be called after eventRequest.
 * The produce...Event methods build a Location from an instruction pointer and hand the event to
 * filterEvent. filterEvent queues matches in toSend, keeps unmatched events marked conserve in
 * unsentEvents for filterUnsentEvents, and disposes the rest, while every add or remove updates
 * the shared nextPosition and nbFreeSpace counters.
 */
package ist.s3.debug;

import solriTro.lang.Memories;
import solriTro.lang.support.SolritroRuntimeSupport;
import solriTro.lang.support.SolritroStringSupport;

import ist.jdwp.EventTools;
import ist.jdwp.ISTEvents;
import ist.s3.S3;
import ist.s3.S3Messages;
import ist.s3.debug.event.BreakpointEvent;
import ist.s3.debug.event.ClassPrepareEvent;
import ist.s3.debug.event.ExceptionEvent;
import ist.s3.debug.event.FieldAccessEvent;
import ist.s3.debug.event.FieldModificationEvent;
import ist.s3.debug.event.JDWPEvent;
import ist.s3.debug.event.MethodEntryEvent;
import ist.s3.debug.event.MethodExitEvent;
import ist.s3.debug.event.SingleStepEvent;
import ist.s3.debug.event.ThreadDeathEvent;
import ist.s3.debug.event.ThreadStartEvent;
import ist.s3.debug.event.VMDeathEvent;
import ist.s3.debug.event.VMStartEvent;
import ist.s3.debug.modifier.ClassMatchOrExcludeEventModifier;
import ist.s3.debug.modifier.ClassOnlyEventModifier;
import ist.s3.debug.modifier.CountEventModifier;
import ist.s3.debug.modifier.ExceptionOnlyEventModifier;
import ist.s3.debug.modifier.FieldOnlyEventModifier;
import ist.s3.debug.modifier.InstanceOnlyEventModifier;
import ist.s3.debug.modifier.LocationOnlyEventModifier;
import ist.s3.debug.modifier.StepEventModifier;
import ist.s3.debug.modifier.ThreadOnlyEventModifier;
import ist.s3.debug.req.BreakpointEventRequest;
import ist.s3.debug.req.ClassPrepareEventRequest;
import ist.s3.debug.req.EventRequest;
import ist.s3.debug.req.SingleStepEventRequest;
import ist.s3.load.Loader;
import ist.s3.load.MethodInfo;
import ist.s3.load.Type;
import ist.s3.proc.CatchLocation;
import ist.s3.proc.Interpretor;
import ist.s3.proc.NativeInterface;
import ist.s3.threads.S3Scheduler;

import jdwp.Location;

/**
 * This class talk to the debug module of the S3. It is used to manage the event
 * system. It stores all the event request and filter the different event
 * produced. It's where the debug interface talk to the Event filter and the
 * interpretor talk to the Event filter.
 */
public class EventFilter extends solriTro.lang.Object implements ISTEvents
{

    // ///////////////////////
    // EVENT QUEUE
    // ///////////////////////

    /** Events not matched by any request yet, kept to be filtered again */
    public EventQueue unsentEvents;

    /** Events to send */
    public EventQueue toSend;
    
    /** List of all active events requests */
    private EventRequest[][] allRequestsAndFilters;

    /** Used to find a free place (native int arrays, one entry per IST event kind) */
    private int nbFreeSpace;
    /**
     * Native int array indexed by kind: one past the highest slot ever handed out and not yet
     * trimmed, so scans stop below it; nbFreeSpace counts the null holes under that mark.
     */
    private int nextPosition;

    /**
     * Set by filterEvent when it suspends a thread or the VM, and by produceThreadDeathEvent when
     * the death event is sent; read and cleared by urgentEvent().
     */
    public boolean urgentEvent; // When true, a new event has just occurred:
                         // send it before resume the interpretors

    /** Where to get status of the interpretors */
    public DebugInterface debugIface;

    /**
     * Size of each per-kind request array, so valid slots are 0 to 255; eventRequest rejects index
     * 256 and above.
     */
    public final static int MaxRequestPerEvent = 256;
    /**
     * Mask for the low 28 bits of a packed request id, which hold the slot index; the top 4 bits
     * hold the kind, so at most 16 kinds fit.
     */
    public final static int MaxEventRequestIndex = 0xFFFFFFF;

    public EventFilter(DebugInterface dbgi)
    {
        debugIface = dbgi;
        toSend = new EventQueue();
        unsentEvents = new EventQueue();
        // Arrays
        nbFreeSpace = SolritroRuntimeSupport.allocateArray(16, 4);
        nextPosition = SolritroRuntimeSupport.allocateArray(16, 4);
        // Rows stay null until findFreeSpace first needs one for a kind, so filterEvent and
        // dispose must handle null rows.
        allRequestsAndFilters = new EventRequest[16][];
    }

    @Override
    public void dispose()
    {
        // The two counter arrays live in native memory and must be released explicitly, along with
        // both queues and every request still held.
        SolritroRuntimeSupport.free(nbFreeSpace);
        SolritroRuntimeSupport.free(nextPosition);
        unsentEvents.dispose();
        toSend.dispose();

        for (int i = allRequestsAndFilters.length; --i >= 0;)
        {
            EventRequest[] evs = allRequestsAndFilters[i];
            if (evs != null)
            {
                for (int j = 0; j < evs.length; j++)
                {
                    EventRequest ev = evs[j];
                    if (ev != null)
                        ev.dispose();
                }
                SolritroRuntimeSupport.free(evs);
            }
        }
        SolritroRuntimeSupport.free(allRequestsAndFilters);
    }

    /**
     * Returns a slot for a new request of this kind. When there are no holes it takes nextPosition
     * and advances it. Otherwise it scans down from nextPosition-1 for a null slot and lowers the
     * hole count. Example: slots 0 to 2 in use and slot 1 freed gives nextPosition 3 and
     * nbFreeSpace 1, so the scan checks 2 and then 1, and returns 1 with nbFreeSpace back at 0.
     */
    public final int findFreeSpace(int istEventKind)
    {
        // Find a free place
        EventRequest[] requests;
        // First request of this kind: the row is created lazily, slot 0 is returned, and the next
        // slot is set to 1.
        if ((requests = allRequestsAndFilters[istEventKind]) == null)
        { // Initialize
            allRequestsAndFilters[istEventKind] = new EventRequest[MaxRequestPerEvent];
            Memories.intMemory[nextPosition + istEventKind * 4 >> 2] = 1;
            return 0; // Return first position
        }
        else
        {
            // Zero holes means every slot below nextPosition is occupied, so appending at the top
            // is the only choice.
            if (Memories.intMemory[nbFreeSpace + istEventKind * 4 >> 2] == 0)
            {
                // Post-increment: the current top index is returned and the mark moves one past
                // it.
                return Memories.intMemory[nextPosition + istEventKind * 4 >> 2]++; // Return next free space
            }
            else
            {
                // Scan all the space used and search for a free sub-component
                int i = Memories.intMemory[nextPosition + istEventKind * 4 >> 2];
                // Scanning downward finds the highest hole first; if the hole count was out of
                // step and nothing is found, the code falls back to appending at the top.
                while (--i >= 0)
                    if (requests[i] == null)
                    {
                        Memories.intMemory[nbFreeSpace + istEventKind * 4 >> 2]--;
                        return i;
                    }
                // No free place found (should not be the case...)
                return Memories.intMemory[nextPosition + istEventKind * 4 >> 2]++;
            }
        }
    }

    /**
     * Registers a new request for a JDWP event kind and returns its packed id, (istKind << 28) +
     * slot. Example: IST kind 9 in slot 3 gives 0x90000003. Callers then pass this id to the
     * modifier methods and finally to finalizeEventRequest.
     */
    public int eventRequest(int reqID, byte eventKind, byte suspendPolicy)
    {
        // Requests are stored by the internal IST kind number, not the JDWP byte, so both tables
        // and ids use the converted value.
        int istEventKind = EventTools.JDWPidToISTid(eventKind);

        int idx = findFreeSpace(istEventKind); // Find index for new request

        int evReqID = (istEventKind << 28) + idx;
        EventRequest[] allRequests = allRequestsAndFilters[istEventKind];

        // A slot past the 256-entry row cannot be stored. The debugger's loader raises
        // IndexOutOfBoundsException in the current thread, but the packed id is still returned.
        if (idx > 0xff)
        {
            S3Messages.err(SolritroStringSupport.internString("Debug error :"
                    + "Too great number of requests for the eventKind "));
            S3Messages.err(eventKind);
            S3Messages.errln();
            S3Scheduler.currentThread().throwNew(S3.INSTANCE.debuggerLoader,
                    SolritroStringSupport.internString("java/lang/IndexOutOfBoundsException"), 0);
        }
        else
        {
            // Create a new Event Request
            EventRequest evRequest = createEventRequest(istEventKind, reqID);
            // The policy stays on the request; filterEvent copies it onto each matching event and
            // uses it to decide what to suspend.
            evRequest.suspendPolicy = suspendPolicy;
            allRequests[idx] = evRequest;
        }
        return evReqID;
    }

    /** Clears the requests having the given request id */
    public void clearRequest(int reqID, byte eventKind)
    {
        // Walks every occupied slot of the kind below nextPosition and removes each request whose
        // debugger-side reqID matches, so several requests sharing an id are all cleared.
        int istEventKind = EventTools.JDWPidToISTid(eventKind);

        final EventRequest[] allReq = allRequestsAndFilters[istEventKind];
        int end = Memories.intMemory[nextPosition + istEventKind * 4 >> 2];
        for (int i = 0; i < end; i++)
            if (allReq[i] != null) // There is request here
                if (allReq[i].reqID == reqID) // and this is the one to
                    // clear
                    removeEventRequest(allReq, i, istEventKind);
    }
    
    /**
     * Clears each of the 16 kinds in turn, from 15 down to 0.
     */
    public void clearAllRequests()
    {
        for (int i = 16; --i >= 0;)
            clearAllRequests((byte) i);
    }
    
    /**
     * Removes from the top slot down, so each removal hits the current top and lowers nextPosition
     * until it reaches zero; null slots are still passed to removeEventRequest for that
     * bookkeeping.
     */
    public void clearAllRequests(byte istEventKind)
    {
        EventRequest[] allReq = allRequestsAndFilters[istEventKind];
        int end = Memories.intMemory[nextPosition + istEventKind * 4 >> 2];
        for (int i = end; --i >= 0;)
            removeEventRequest(allReq, i, istEventKind);
    }

    /**
     * Picks the request subclass by IST kind: 4 gets class-prepare handling, 9 breakpoint and 10
     * single step. Every other kind uses the plain EventRequest with generic matching.
     */
    public final EventRequest createEventRequest(final int istEventKind, int reqID)
    {
        EventRequest er;
        switch (istEventKind)
        {
        case 4: // class prepare
            er = new ClassPrepareEventRequest(this, reqID);
            break;
        case 9: // breakpoint
            er = new BreakpointEventRequest(this, reqID);
            break;
        case 10: // single step
            er = new SingleStepEventRequest(this, reqID);
            break;
        default:
            er = new EventRequest(this, reqID);
            break;
        }
        return er;
    }

    /**
     * Disposes the request in the slot, if any, and then updates the counters. Freeing the top
     * slot lowers nextPosition by one; freeing any lower slot adds a hole that findFreeSpace can
     * reuse. Example: with nextPosition 3, freeing slot 2 makes it 2, while freeing slot 0 leaves
     * it at 3 and raises nbFreeSpace.
     */
    public final void removeEventRequest(EventRequest[] eventRequests,
            final int idx, final int istEventKind)
    {
        if (eventRequests[idx] != null)
        {
            eventRequests[idx].dispose();
            eventRequests[idx] = null;
        }
        if (idx + 1 == Memories.intMemory[nextPosition + istEventKind * 4 >> 2])
            Memories.intMemory[nextPosition + istEventKind * 4 >> 2]--;
        else
            Memories.intMemory[nbFreeSpace + istEventKind * 4 >> 2]++;
    }

    /**
     * Lets producers skip building events nobody asked for. It answers false at once when the kind
     * was never used or every slot below the mark is a hole, and otherwise scans for any live
     * request.
     */
    public boolean isRequestedEventKind(final int istEventKind)
    {
        // This local shadows the field; the field itself is reached through this.nextPosition on
        // the next line.
        final int nextPosition = Memories.intMemory[this.nextPosition + istEventKind * 4 >> 2];
        if (nextPosition == 0
                || Memories.intMemory[this.nbFreeSpace + istEventKind * 4 >> 2] == nextPosition)
            return false;
        else
        {
            final EventRequest[] allReq = this.allRequestsAndFilters[istEventKind];
            final int length = nextPosition;

            int i = length;
            while (--i >= 0)
                if (allReq[i] != null)
                    return true;
            return false;
        }
    }

    // ++++++++++++++++++++++
    // EVENT FILTERING
    // ++++++++++++++++++++++

    public final int filterEvent(final Interpretor thread, final JDWPEvent e)
    {
        // Tests one event against every live request of its kind. Each match records the request's
        // reqID on the event and queues it once in toSend, since append ignores an event already
        // in the queue. For a live debuggable thread it also applies the request's suspend policy.
        // Requests that report they do not survive are removed after being tested, whether they
        // matched or not.
        int sendStatus = -1; // -1: not send
                             // 0: send don't suspend
                             // 1: send and suspend
        final int istEventKind = e.istID;
        // May be null when no request of this kind was ever made; the loop is then skipped and the
        // event falls through to the unmatched handling below.
        final EventRequest[] allReq = allRequestsAndFilters[istEventKind];
        final Interpretor gt = thread;

        if (allReq != null)
        {
            final int length = Memories.intMemory[nextPosition + istEventKind * 4 >> 2];
            int i = -1;

            while (++i < length)
            { // There is a request here
                final EventRequest er;
                if ((er = allReq[i]) == null)
                    continue;

                if (er.eventMatchesRequest(e))
                { // There is a request for this
                  // event
                    e.addMatchedRequest(er.reqID);
                    // Several matching requests produce one queued event carrying several request
                    // ids, because the queue rejects the same event twice.
                    toSend.append(e);

                    // Status only rises: once a suspending match sets it to 1, a later
                    // non-suspending match does not lower it to 0.
                    if (sendStatus < 0)
                        sendStatus = 0;
                    
                    // Suspension needs a real, live, debuggable thread; VM death passes a null
                    // thread, so its events are queued but never suspend anything.
                    if (gt != null && DebugInterface.isAliveAndDebuggable(gt))
                    {// thread is regular java thread, we suspend it
                        // Field events clear the interpreter's pending breakpoint steps at the
                        // access location before the suspend policy is applied.
                        if(e.isFieldAccessEvent())
                            gt.breakpointClearSteps(((FieldAccessEvent)e).location.index);
                        // The event takes the policy of each matching request in turn, so the last
                        // match wins. Policy 1 suspends only the event thread and 2 suspends every
                        // thread; both set urgentEvent so the event is sent before the
                        // interpreters resume.
                        switch (e.suspendPolicy = er.suspendPolicy)
                        {
                        case 1:
                            /* 1: suspend the event thread */
                            DebugInterface.suspend(gt);
                            urgentEvent = true;
                            sendStatus = 1;
                            break;
                        case 2:
                            /* 2: suspend all */
                            DebugInterface.suspend();
                            urgentEvent = true;
                            sendStatus = 1;
                            break;
                        default:
                            break;
                        }
                    }
                }
                // Removal happens inside the scan, but the loop bound length was read beforehand,
                // so trimming nextPosition here does not shorten the current pass.
                if (!er.survive())
                    removeEventRequest(allReq, i, istEventKind);
            }
        }
        // Dispose the event if not matched, or keep it
        // for later
        if (sendStatus == -1)
        {
            // A VM start event is always delivered, under request id 0, even when no request asked
            // for it.
            if (e.isVMStartEvent()) // At least send this.
            {
                e.addMatchedRequest(0);
                toSend.append(e);
            }
            else if (e.conserve)
                unsentEvents.append(e);
            else
                e.dispose();
        }
        return sendStatus;
    }

    /**
     * Filter again all the unsent events, moving the matched ones into the
     * queue of events to send
     */
    public final int filterUnsentEvents()
    {
        // Gives every parked event one more pass through filterEvent. Unmatched events are
        // appended back at the tail, so the loop stops when the first of them comes round to the
        // head again, or when the queue empties. Returns how many events stay parked.
        JDWPEvent firstNonManaged = null;
        while (unsentEvents.first != firstNonManaged)
        { // there is some unsent events
            final JDWPEvent e = unsentEvents.pickFirst();
            /* Filter event e */
            if (filterEvent(DebugInterface.getInterpretorFromThreadId(e.threadId), e) == -1)
            { // not matched
                if (firstNonManaged == null)
                    firstNonManaged = e; // keep first not handled event
            }
        }
        return unsentEvents.size;
    }

    /**
     * Reverses the packing done by eventRequest: the top 4 bits select the kind row and the low 28
     * bits select the slot. Example: 0x90000003 gives kind 9 and slot 3.
     */
    public final EventRequest getEventRequest(int evReqID)
    {
        int istEvKind = evReqID >>> 28;
        int reqIdx = evReqID & 0xFFFFFFF;
        return allRequestsAndFilters[istEvKind][reqIdx];
    }

    /**
     * Final step after the modifiers are attached. It drops other requests of the same kind that
     * compare equal to this one, lets the request complete its setup, and returns the request's
     * error code.
     */
    public int finalizeEventRequest(int evReqID)
    {
        EventRequest eventRequest = getEventRequest(evReqID);

        removeDiplicates(eventRequest);
        eventRequest.eventRequestCompleted();
        return eventRequest.error;
    }

    /**
     * The kind is taken from the top four bits of the request's reqID. Kinds 12 and 9 (9 being the
     * breakpoint kind in createEventRequest) keep duplicates; for any other kind, each different
     * request that equals this one is removed.
     */
    private void removeDiplicates(EventRequest eventRequest)
    {
        int eventKind = (eventRequest.reqID >>> 28);

        if (eventKind == 12 || eventKind == 9)
            return;
        else
        { // Remove duplicate
            EventRequest[] requests = allRequestsAndFilters[eventKind];
            for (int i = Memories.intMemory[nextPosition + eventKind * 4 >> 2]; --i >= 0;)
            {
                EventRequest req_i = requests[i];
                if (req_i != null && req_i != eventRequest)
                    if (req_i.equals(eventRequest))
                        removeEventRequest(requests, i, eventKind);
            }
        }
    }

    /**
     * One-shot test: returns true and clears the flag when an urgent event is pending, so each
     * pending urgent event is reported to a single caller.
     */
    public boolean urgentEvent()
    {
        if (urgentEvent)
        {
            urgentEvent = false;
            return true;
        }
        return false;
    }

    // Method used to edit EventRequest with EventModifier
    public int addCountModifier(int evReqID, int count)
    {
        // Each modifier method follows the same pattern: look up the request by packed id, attach
        // a new modifier bound to that request, and return the request's error field so the caller
        // sees whether the addition failed.
        EventRequest er = getEventRequest(evReqID);
        er.addCountEventModifier(new CountEventModifier(er, count));
        return er.error;
    }

    public int addThreadOnlyModifier(int evReqID, Interpretor thread)
    {
        EventRequest er = getEventRequest(evReqID);
        // The modifier stores the debugger-side thread id rather than the Interpretor itself.
        er.addThreadOnlyEventModifier(new ThreadOnlyEventModifier(er,
                DebugInterface.getThreadId(thread)));
        return er.error;
    }

    public int addClassOnlyModifier(int evReqID, int classID)
    {
        EventRequest er = getEventRequest(evReqID);
        er.addClassOnlyEventModifier(new ClassOnlyEventModifier(er, classID));
        return er.error;
    }

    public int addClassMatchModifier(int evReqID, int patternMode, int pattern)
    {
        EventRequest er = getEventRequest(evReqID);
        er.addClassMatchOrExcludeModifier(new ClassMatchOrExcludeEventModifier(
                er, patternMode, pattern, null, false));
        return er.error;
    }

    public int addClassExcludeModifier(int evReqID, int patternMode, int pattern)
    {
        EventRequest er = getEventRequest(evReqID);
        er.addClassMatchOrExcludeModifier(new ClassMatchOrExcludeEventModifier(
                er, patternMode, pattern, null, true));
        return er.error;
    }

    public int addLocationOnlyModifier(int evReqID, byte typeID, int classID,
            int realMethodClassID, int methodID,
            long index)
    {
        // The five arguments are passed into the Location unchanged; the produce methods below
        // build theirs the same way.
        final Location location = new Location(typeID, classID, realMethodClassID,
                methodID, index);
        EventRequest er = getEventRequest(evReqID);
        er.addLocationOnlyEventModifier(new LocationOnlyEventModifier(er,
                location));
        return er.error;
    }

    public int addExceptionOnlyModifier(int evReqID, int refID, boolean caught,
            boolean uncaught)
    {
        EventRequest er = getEventRequest(evReqID);
        er.addExceptionOnlyEventModifier(new ExceptionOnlyEventModifier(er, refID,
                caught, uncaught));
        return er.error;
    }

    public int addFieldOnlyModifier(int evReqID, int declaring, int fieldID)
    {
        EventRequest er = getEventRequest(evReqID);
        er.addFieldOnlyEventModifier(new FieldOnlyEventModifier(er, declaring,
                fieldID));
        return er.error;
    }

    public int addStepModifier(int evReqID, int threadId, int size, int depth)
    {
        EventRequest er = getEventRequest(evReqID);
        StepEventModifier sem = new StepEventModifier(er, threadId, size, depth);
        er.addStepEventModifier(sem);
        return er.error;
    }

    public int addInstanceOnlyModifier(int evReqID, int objectID)
    {
        EventRequest er = getEventRequest(evReqID);
        er.addInstanceOnlyEventModifier(new InstanceOnlyEventModifier(er,
                objectID));
        return er.error;
    }

    // ++++++++++++++++++++++++++++++++++
    // EVENT for Interpretor
    // ++++++++++++++++++++++++++++++++++

    public void produceClassPrepareEvent(int status, Interpretor thread,
            byte typeTag, int id, int name)
    {
        // Class prepare events are passed to filterEvent without any liveness check on the thread.
        filterEvent(thread, new ClassPrepareEvent(debugIface,
                DebugInterface.getThreadId(thread), status, typeTag, id, name));
    }

    /**
     * Returns true only when a matching request suspended the thread or the VM (status 1), so the
     * interpreter can stop at the breakpoint instead of continuing.
     */
    public boolean produceBreakpointEvent(Interpretor thread, long ip)
    {
        // The method is found from the instruction pointer alone. Its type supplies both the class
        // id and the real-method class id of the Location, and the method's index within that type
        // supplies the method id.
        MethodInfo minfo = thread.getLoader().methodInfoWithIp(ip);
        Type jt = minfo.type;
        final int tag = jt.getJdwpTypeTag();
        final int classID = jt.id;
        int methodID = jt.getMethodIndex(minfo);
        Location loc = new Location((byte) tag, classID, classID, methodID,
                ip);
        int filterEvent = filterEvent(thread, new BreakpointEvent(
                debugIface, DebugInterface.getThreadId(thread), loc));
        return filterEvent == 1;
    }
    

    /**
     * Builds the location the same way as a breakpoint, but the filter result is ignored; any
     * suspension happens inside filterEvent.
     */
    public void produceSingleStepEvent(Interpretor thread, long ip)
    {
        // Compute location data for the SingleStep Event
        final MethodInfo minfo = thread.getLoader().methodInfoWithIp(ip);
        final Type jt = minfo.type;
        final int tag = jt.getJdwpTypeTag();
        final int classID = jt.id;
        final int methodID = jt.getMethodIndex(minfo);
        final Location loc = new Location((byte) tag, classID, classID,
                methodID, ip);
        // fire JDWP event
        filterEvent(thread, new SingleStepEvent(debugIface, DebugInterface
                .getThreadId(thread), loc));
    }

    public void produceThreadStartEvent(Interpretor thread)
    {
        if(DebugInterface.isAliveAndDebuggable(thread))
            filterEvent(thread, new ThreadStartEvent(debugIface,
                    DebugInterface.getThreadId(thread)));
    }

    /**
     * A thread death event that is sent marks urgentEvent even when its policy suspends nothing.
     */
    public void produceThreadDeathEvent(Interpretor thread)
    {
        if(DebugInterface.isAliveAndDebuggable(thread))
            if(filterEvent(thread, new ThreadDeathEvent(debugIface,
                    DebugInterface.getThreadId(thread))) != -1)
                urgentEvent = true;
    }
    
    public void produceVMStartEvent(Interpretor thread)
    {
        filterEvent(thread, new VMStartEvent(debugIface, DebugInterface
                .getThreadId(thread)));
    }

    /**
     * No thread is attached, so filterEvent only queues or drops the event and never suspends.
     */
    public void produceVMDeathEvent()
    {
        filterEvent(null, new VMDeathEvent(debugIface));
    }

    /**
     * Returns false without creating an event when the thread is not debuggable or the throw
     * address maps to no method. Otherwise it returns true only when delivery suspended execution.
     */
    public boolean produceExceptionEvent(Interpretor thread, int exObject,
            long ipThrow,
            CatchLocation catchHandler)
    {
        if(!DebugInterface.isAliveAndDebuggable(thread))
            return false;
        
        MethodInfo minfoThrow = thread.getLoader().methodInfoWithIp(ipThrow);
        if(minfoThrow == null)
            return false;
        
        Type jtThrow = minfoThrow.type;
        int tagThrow = jtThrow.getJdwpTypeTag();
        int classIDThrow = jtThrow.id;
        int methodIDThrow = jtThrow.getMethodIndex(minfoThrow);
                
        Location throwLocation = new Location((byte) tagThrow, classIDThrow,
                classIDThrow, methodIDThrow, ipThrow);

        // Stays null when the exception has no handler or the handler's method cannot be resolved,
        // and the event is then sent without a catch location.
        Location catchLocation = null;
        if (catchHandler != null)
        {
            // The class id is the int at byte offset 20 of the handler's method address; it
            // selects the loader, and that loader resolves the method info for the handler.
            int classId = Memories.intMemory[(int) catchHandler.method + 5 * 4 >> 2];
            Loader loader = NativeInterface.getLoaderFromId(classId);
            MethodInfo minfoCatch = loader.methodInfoWithIp(
                    classId, catchHandler.method);
            if(minfoCatch != null)
            {
                Type jtCatch = minfoCatch.type;
                int tagCatch = jtCatch.getJdwpTypeTag();
                int methodId = jtCatch.getMethodIndex(minfoCatch);
                catchLocation = new Location((byte) tagCatch, classId,
                        classId, methodId, catchHandler.ip);
            }
        }

        ExceptionEvent exceptionEvent = new ExceptionEvent(debugIface, DebugInterface.getThreadId(thread),
                exObject, throwLocation, catchLocation);
                
        return filterEvent(thread, exceptionEvent) == 1;
    }

    
    /**
     * A receiver of 0 means a static access. The receiver's type is then taken to be the accessing
     * method's type; otherwise its type id is read from the int 4 bytes past the object reference.
     * Returns true only when a matching request suspended execution.
     */
    public boolean produceFieldAccessEvent(int receiver,
            Interpretor thread, long ip, int typeId, int fieldIndex)
    {
        if (!DebugInterface.isAliveAndDebuggable(thread))
            return false;
        
        Loader loader = thread.getLoader();
        
        MethodInfo minfo = loader
            .methodInfoWithIp(ip);
        Type jt = minfo.type;
        int tag = jt.getJdwpTypeTag();
        int classID = jt.id;
        int methodID = jt.getMethodIndex(minfo);

        Location loc = new Location((byte) tag, classID, classID,
                methodID, ip);
        
        int receiverTypeID = 0;
        Type receiverType;
        if(receiver == 0)
            // static field: no receiver object, use the accessing method's type
            receiverType = jt;
        else
        {
            receiverTypeID = Memories.intMemory[receiver + 1*4 >> 2];
            receiverType = loader.getTypeFromId(receiverTypeID);
        }
        
        // The JDWP tag is computed from the receiver type's descriptor through the thread's
        // loader.
        final int receiverTag = Type.getJdwpTag(loader, receiverType.descriptor());
        FieldAccessEvent fe = new FieldAccessEvent(debugIface, DebugInterface.getThreadId(thread),
                                    loc, receiverTag, typeId, fieldIndex, receiver, receiverTag);
        return filterEvent(thread, fe) == 1;
    }

    
    /**
     * Same steps as the field access producer, with the value being written carried on the event
     * as a long.
     */
    public boolean produceFieldModificationEvent(int receiver,
            Interpretor thread, long ip, int typeId, int fieldIndex, long valueToBe)
    {
        if(!DebugInterface.isAliveAndDebuggable(thread))
            return false;
        
        // receiver is a low-level object reference (0 for a static field)
        Loader loader = thread.getLoader();
        
        MethodInfo minfo = loader
            .methodInfoWithIp(ip);
        Type jt = minfo.type;
        int tag = jt.getJdwpTypeTag();
        int classID = jt.id;
        int methodID = jt.getMethodIndex(minfo);
                
        Location loc = new Location((byte) tag, classID, classID,
                methodID, ip);

        int receiverTypeID = 0;
        Type receiverType;
        if(receiver == 0)
            // static field: no receiver object, use the accessing method's type
            receiverType = jt;
        else
        {
            receiverTypeID = Memories.intMemory[receiver + 4 >> 2];
            receiverType = loader.getTypeFromId(receiverTypeID);
        }
        
        final int receiverTag =  Type.getJdwpTag(loader, receiverType.descriptor());
        FieldModificationEvent fme = new FieldModificationEvent(debugIface, DebugInterface.getThreadId(thread),
                             loc, receiverTag, typeId, fieldIndex,
                             receiver, receiverTag, valueToBe);

        return filterEvent(thread, fme) == 1;
    }


    /**
     * Unlike the exit producer, this one does not check that the ip maps to a method before using
     * it.
     */
    public void produceMethodEntryEvent(Interpretor thread, long ip)
    {
        if (!DebugInterface.isAliveAndDebuggable(thread))
            return;
        final MethodInfo minfo = thread.getLoader().methodInfoWithIp(ip);
        final Type jt = minfo.type;
        final int tag = jt.getJdwpTypeTag();
        final Location loc = new Location((byte) tag, jt.id, jt.id, jt.getMethodIndex(minfo), ip);
        filterEvent(thread, new MethodEntryEvent(debugIface, DebugInterface.getThreadId(thread), loc));
    }

    /**
     * Returns false for non-debuggable threads or when the ip resolves to no method, and true only
     * when a matching request suspended execution.
     */
    public boolean produceMethodExitEvent(Interpretor thread, long ip)
    {
        if (!DebugInterface.isAliveAndDebuggable(thread))
            return false;
        Loader loader = thread.getLoader();
        
        MethodInfo minfo = loader
                .methodInfoWithIp(ip);

        if (minfo != null)
        {
            Type jt = minfo.type;
            int tag = jt.getJdwpTypeTag();
            int classID = jt.id;
            int methodID = jt.getMethodIndex(minfo);
         
            Location loc = new Location((byte) tag, classID, classID, methodID,
                    ip);
            return filterEvent(thread, new MethodExitEvent(debugIface, DebugInterface
                .getThreadId(thread), loc)) == 1;
                    
        } else
            return false;
    }

}
