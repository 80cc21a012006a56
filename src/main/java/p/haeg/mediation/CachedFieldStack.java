/*
 * A Stack with tolerant access. pop returns null on an empty stack instead of throwing, and
 * subList clamps its bounds. subStack copies the elements from startIndex up to but not including
 * endIndex, which must be below size; for an invalid range it returns this same stack. The copy
 * constructor pushes elements bottom to top, so the copy keeps the original order.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

public class CachedFieldStack<E> extends Stack<E> {

    public CachedFieldStack() {
        super();
    }

    public CachedFieldStack(CachedFieldStack<E> stack) {
        for (E o : stack) {
            push(o);
        }
    }

    @NonNull
    public CachedFieldStack<E> subStack(int startIndex, int endIndex) {
        CachedFieldStack<E> result = new CachedFieldStack<>();

        if (!((startIndex < 0) ||
                (endIndex >= this.size()) ||
                (startIndex > endIndex))) {

            for (int i = startIndex; i < endIndex; i++) {
                result.push(this.get(i));
            }
        } else {
            return this;
        }

        return result;
    }

    @Override
    public synchronized E pop() {
        if (isEmpty()) {
            return null;
        } else {
            try {
                return super.pop();
            } catch (EmptyStackException e) {
                return null;
            }
        }
    }

    @NonNull
    @Override
    public synchronized List<E> subList(int fromIndex, int toIndex) {
        // For size 3, subList(-1, 5) becomes subList(0, 3), and subList(4, 2) becomes subList(2,
        // 2), an empty list.
        toIndex = toIndex > size() ? size() : toIndex;
        fromIndex = fromIndex < 0 ? 0 : fromIndex;
        fromIndex = fromIndex > toIndex ? toIndex : fromIndex;
        return super.subList(fromIndex, toIndex);
    }
}
