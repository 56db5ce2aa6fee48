package com.weibo.mobileads;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;

/**
 * Read-only base class: subclasses supply iterator() and size(). Mutators work only if add() is
 * overridden or the iterator supports remove().
 */
public abstract class BaseCollection<E> implements Collection<E> {

    protected BaseCollection() {
        super();
    }

    /**
     * {@inheritDoc} <p>This implementation always throws an
     * UnsupportedOperationException.
     *
     * @throws UnsupportedOperationException if this method is invoked on
     * an unmodifiable collection
     */
    public boolean add(E object) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc} <p>This implementation iterates over the specified
     * collection, and adds each object returned by the iterator to this
     * collection.
     *
     * @throws UnsupportedOperationException if this method is invoked on
     * an unmodifiable collection
     */
    public boolean addAll(Collection<? extends E> collection) {
        // True if any add() changed the collection. An exception stops the loop and leaves earlier
        // additions in place.
        boolean result = false;
        for (E o : collection) {
            if (add(o))
                result = true;
        }
        return result;
    }

    /**
     * {@inheritDoc} <p>This implementation iterates over the collection and
     * removes each object using the Iterator remove() method.
     *
     * @throws UnsupportedOperationException if this collection is
     * unmodifiable
     */
    public void clear() {
        for (Iterator<E> it = iterator(); it.hasNext();) {
            // The Iterator contract requires next() before each remove(), otherwise remove()
            // throws IllegalStateException.
            it.next();
            it.remove();
        }
    }

    /**
     * {@inheritDoc} <p>This implementation iterates over the elements
     * looking for a matching object.
     */
    public boolean contains(Object object) {
        Iterator<E> it = iterator();
        // A null argument is matched by identity, since equals cannot be called on null. Otherwise
        // the argument's equals() decides.
        if (object != null) {
            while (it.hasNext())
                if (object.equals(it.next()))
                    return true;
        } else {
            while (it.hasNext())
                if (it.next() == null)
                    return true;
        }
        return false;
    }

    /**
     * {@inheritDoc} <p>This implementation iterates over the specified
     * collection, checking each object returned by the iterator in turn to see
     * if it's contained in this collection.
     */
    public boolean containsAll(Collection<?> collection) {
        // An empty argument collection always yields true.
        for (Object o : collection)
            if (!contains(o))
                return false;
        return true;
    }

    /**
     * {@inheritDoc} <p>This implementation returns size() == 0.
     */
    public boolean isEmpty() {
        return size() == 0;
    }

    /**
     * {@inheritDoc} <p>This implementation iterates over this collection,
     * looking for the specified object. If it's found, the Iterator remove()
     * method is called on that object.
     *
     * @throws UnsupportedOperationException if the remove operation is not
     * supported by this collection
     */
    public boolean remove(Object object) {
        Iterator<E> it = iterator();
        if (object != null) {
            while (it.hasNext()) {
                if (object.equals(it.next())) {
                    it.remove();
                    // Only the first matching occurrence is removed.
                    return true;
                }
            }
        } else {
            while (it.hasNext()) {
                if (it.next() == null) {
                    it.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * {@inheritDoc} <p>This implementation iterates over this collection.
     * Each element that is contained in the specified collection is removed
     * from this collection.
     *
     * @throws UnsupportedOperationException if the removeAll operation is not
     * supported by this collection
     */
    public boolean removeAll(Collection<?> collection) {
        boolean result = false;
        for (Iterator<E> it = iterator(); it.hasNext();) {
            // Membership is decided by the argument's contains(), so its cost is paid once per
            // element of this collection.
            if (collection.contains(it.next())) {
                it.remove();
                result = true;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc} <p>This implementation iterates over this collection.
     * Each element that is not contained in the specified collection is
     * removed from this collection.
     *
     * @throws UnsupportedOperationException if the retainAll operation is not
     * supported by this collection
     */
    public boolean retainAll(Collection<?> collection) {
        boolean result = false;
        for (Iterator<E> it = iterator(); it.hasNext();) {
            if (!collection.contains(it.next())) {
                it.remove();
                result = true;
            }
        }
        return result;
    }

    /**
     * {@inheritDoc} <p>This implementation returns an array filled in
     * with the objects returned by iterating over this collection.
     */
    public Object[] toArray() {
        // The array is exactly size() long, so iteration must yield that many elements.
        int size = size(), index = 0;
        Iterator iterator = iterator();
        Object[] array = new Object[size];
        while (index < size)
            array[index++] = iterator.next();
        return array;
    }

    /**
     * {@inheritDoc} <p>This implementation returns an array filled in
     * with the objects returned by iterating over this collection. If the
     * specified array is large enough to hold the elements, the specified
     * array is used, otherwise an array of the same type is created. If the
     * specified array is used and is larger than this collection, the array
     * element following the collection elements is set to null.
     */
    @SuppressWarnings("unchecked")
    public <T> T[] toArray(T[] contents) {
        int size = size(), index = 0;
        // Reuses the caller's array when it fits. For example, three elements in a length-5 array
        // fill indexes 0 to 2, set index 3 to null and leave index 4 untouched.
        Object[] array = contents.length >= size ? contents
                : (T[]) Array.newInstance(contents.getClass().getComponentType(),
                        size);
        for (Iterator<E> it = iterator(); it.hasNext();) {
            E object = it.next();
            array[index++] = object;
        }
        if (index < array.length)
            array[index] = null;
        return (T[]) array;
    }

    /**
     * {@inheritDoc} <p>This implementation returns a string containing the
     * string representation of all objects in this collection. The
     * format is the collection's string representation
     */
    @Override
    public String toString() {
        if (isEmpty())
            return "[]";
        // Presizes the buffer at about 16 characters per element.
        StringBuilder buffer = new StringBuilder(size() * 16);
        buffer.append('[');
        Iterator<E> i = iterator();
        while (i.hasNext()) {
            E next = i.next();
            // A self-reference prints as a placeholder instead of recursing into its own
            // toString().
            if (next != this)
                buffer.append(next);
            else
                buffer.append("(this Collection)");
            if (i.hasNext())
                buffer.append(", ");
        }
        buffer.append(']');
        return buffer.toString();
    }

    public abstract Iterator<E> iterator();

    public abstract int size();
}
