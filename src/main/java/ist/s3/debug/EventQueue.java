package ist.s3.debug;

import solriTro.lang.support.SolritroStringSupport;

import ist.s3.debug.event.JDWPEvent;

/**
 * This class is the implementation of a queue of JDWP Events.
 * <p>
 * This queue is not thread-safe, some synchronization must be taken when it is
 * used.
 */
public class EventQueue extends solriTro.lang.Object
{

    /**
     * Number of events belonging to the queue.
     */
    public int size;
    
    /**
     * Last event in the queue.
     */
    public JDWPEvent last;
    
    /**
     * First event in the queue.
     */
    public JDWPEvent first;
    
    /**
     * Add an new element at the end of this Queue, unless it is already in it.
     * @param newElement The element to add into this Queue
     */
    public final void append(JDWPEvent newElement)
    {
        // Duplicates are ignored, and the identity scan makes each append linear in the queue
        // length.
        if (contains(newElement))
            return;
        
        if (first == null)
        {
            first = newElement;
            last = first;
        }
        else
        {
            last.next = newElement;
            last = newElement;
        }
        
        // Cleared so an event taken from another queue does not bring that queue's chain along.
        newElement.next = null;
        size ++;
    }
    
    /**
     * Dispose all the JDWPEvent contained in the EventQueue.
     */
    @Override
    public void dispose()
    {
        JDWPEvent e = first;
        while ( e != null)
        {
            e.dispose();
            
            e = e.next;
        }
    
        // Only the count is reset here.
        size = 0;
    }
    
    /**
     * Check if the queue contains an event.
     *
     * @param e is the event to check.
     * @return true if the queue contains the event, false otherwise.
     */
    public final boolean contains(JDWPEvent e)
    {
        for (JDWPEvent event = first; event != null; event = event.next)
        {
            if (event == e)
                return true;
        }
    
        return false;
    }
    
    /**
     * Pick the first element in this queue.
     * The chosen element is removed from this queue.
     * @return the first element inserted into the queue.
     */
    public final JDWPEvent pickFirst()
    {
        // The queue must not be empty, because first is dereferenced. The returned event keeps its
        // next link; append clears it.
        JDWPEvent e = first;
        
        // Move second element as first and update last
        if ((first = e.next) == null)
            last = null;
        
        // decrease number of elements
        size --;
        
        // Return first element
        return e;
    }

    
    /**
     * Check if the queue is empty.
     * @return true if the queue is empty, and false otherwise.
     */
    public final boolean isEmpty()
    {
        // Emptiness is judged by the first link, not by size.
        return this.first == null;
    }

    @Override
    public String toString()
    {
        return SolritroStringSupport.toStringAndFree(i2j_toString());
    }

    /**
     * Textual form of the queue: its size followed by one line per event.
     */
    public solriTro.lang.String i2j_toString()
    {
        // The text looks like "EventQueue[2]::" followed by one "  --> event" line per event.
        solriTro.lang.StringBuilder sb = new solriTro.lang.StringBuilder(
                new solriTro.lang.StringBuilder()
                        .append(SolritroStringSupport.internString("EventQueue["))
                        .append(size)
                        .append(SolritroStringSupport.internString("]::\n"))
                        .toStringAndFree());
        
        JDWPEvent next = first;
        while(next != null)
        {
            sb.append(SolritroStringSupport.internString("  --> ")).append(next).append('\n');
            
            next = next.next;
        }
        return sb.toStringAndFree();
    }
}
