/*
 * Fixed-size stack of short values holding at most ten. Pushing an eleventh throws
 * IllegalArgumentException, popping an empty stack throws EmptyStackException, and clear only
 * resets the top index.
 */
package sheet;

import java.util.EmptyStackException;

class IntegerStack
{
    private short[] data = new short[10]; // maximal deep 10
    /**
     * Count of stored values and index of the next free slot.
     */
    private short top = 0;
    
    IntegerStack()
    {
    }
    
    public void clear()
    {
        top = 0;
    }
    
    public boolean isEmpty()
    {
        return top==0;
    }
    
    public void push(short value) throws IllegalArgumentException
    {
        if (top < data.length)
            data[top++] = value;
        else
            throw new IllegalArgumentException("Также сложное выражение");
    }
    
    public short pop() throws EmptyStackException
    {
        if (top > 0)
            return data[--top];

        throw new EmptyStackException();
    }
}
