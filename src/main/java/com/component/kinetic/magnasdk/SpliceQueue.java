package com.component.kinetic.magnasdk;

import java.util.Iterator;

/**
 * Doubly linked queue whose splice operations move nodes between queues instead of copying values.
 * head_ and tail_ are both null or both set, and size_ counts the nodes; validateState checks
 * this.
 */
public class SpliceQueue<T> implements Iterable<T> {

	/**
	 * Construct a new splice queue 
	 */
	public SpliceQueue() {}
	
	/**
	 * Append a value to the back of the queue
	 */
	public void pushBack(T v) {
		Node n = new Node(v);
		if (head_ == null) {
			head_ = n;
			tail_ = n;
		}
		else {
			n.prev_ = tail_;
			tail_.next_ = n;
			tail_ = n;
		}
		size_++;
	}
	
	/**
	 * Append a value to the front of the queue
	 */
	public void pushFront(T v) {
		Node n = new Node(v);
		if (head_ == null) {
			head_ = n;
			tail_ = n;
		}
		else {
			n.next_ = head_;
			head_.prev_ = n;
			head_ = n;
		}
		size_++;
	}
	
	/**
	 * Splice all of the other queue items onto the back of this queue
	 * @param other The other queue
	 */
	public void spliceBackAllOf(SpliceQueue<T> other) {
		// Moves every node of other in constant time and leaves other empty; splicing an empty
		// queue changes only nothing.
		if (head_ == null) {
			head_ = other.head_;
			tail_ = other.tail_;
			other.head_ = null;
			other.tail_ = null;
		}
		else {
			if (other.head_ != null) {
				tail_.next_ = other.head_;
				tail_.next_.prev_ = tail_;
				tail_ = other.tail_;
				other.head_ = null;
				other.tail_ = null;
			}
		}
		size_ += other.size_;
		other.size_ = 0;
	}
	
	/**
	 * Remove the head of the 'other' list from the front and append to this list
	 * @param other The 'other' queue
	 */
	public void spliceBackFromFrontOf(SpliceQueue<T> other) {
		// Moves one node, other's head, onto this tail; does nothing when other is empty.
		if (!other.isEmpty()) {
			if (head_ == null) {
				// head of other is not null, so other.tail_ is also not null
				head_ = other.head_;
				if (other.head_.next_ != null) {
					other.head_ = other.head_.next_;
					other.head_.prev_ = null;
				}
				else {
					other.head_ = null;
					other.tail_ = null;
				}
				// Cut the moved node from its old successor so this tail ends the list.
				head_.next_ = null;
				tail_ = head_;
			}
			else {
				tail_.next_ = other.head_;
				if (other.head_.next_ != null) {
					other.head_ = other.head_.next_;
					other.head_.prev_ = null;
				}
				else {
					other.tail_ = null;
					other.head_ = null;
				}
				tail_.next_.prev_ = tail_;
				tail_ = tail_.next_;
				// Drops the link to other's new head, which the moved node still held.
				tail_.next_ = null;
			}
			size_++;
			other.size_--;
		}
	}
	
	/**
	 * Remove the back of the 'other' list from the tail and append to this list
	 * @param other The 'other' queue
	 */
	public void spliceBackFromBackOf(SpliceQueue<T> other) {
		// Moves other's tail node onto this tail; does nothing when other is empty.
		if (!other.isEmpty()) {
			if (head_ == null) {
				// tail of other is not null, so other.head_ is also not null
				head_ = other.tail_;
				tail_ = head_;
				if (other.tail_.prev_ != null) {
					// Cut the link before stepping back, so other's new tail ends its list.
					other.tail_.prev_.next_ = null;
					other.tail_ = other.tail_.prev_;
				}
				else {
					other.head_ = null;
					other.tail_ = null;
				}
				// Cleared last because the old prev_ was needed above to find other's new tail.
				head_.prev_ = null;
				assert(head_.next_ == null);
			}
			else {
				tail_.next_ = other.tail_;
				if (other.tail_.prev_ != null) {
					other.tail_.prev_.next_ = null;
					other.tail_ = other.tail_.prev_;
				}
				else {
					other.tail_ = null;
					other.head_ = null;
				}
				tail_.next_.prev_ = tail_;
				tail_ = tail_.next_;
				tail_.next_ = null;
			}
			size_++;
			other.size_--;
		}
	}
	
	/**
	 * @return true if the queue is empty
	 */
	public boolean isEmpty() {
		return head_ == null;
	}
	
	/**
	 * Walks the whole list, so it costs linear time; throws IllegalStateException when the links,
	 * ends or size_ disagree.
	 */
	public void validateState() {
		if (size_ == 0) {
			if (head_ != null || tail_ != null) 
				throw new IllegalStateException();
		}
		else {
			if (head_ == null || tail_ == null) 
				throw new IllegalStateException();
			if (head_.prev_ != null) 
				throw new IllegalStateException();
			if (tail_.next_ != null) 
				throw new IllegalStateException();
			if (head_ == tail_) {
				if (size_ != 1) 
					throw new IllegalStateException();
			}
			else {
				int size=0;
				Node n = head_;
				while (n != null) {
					if (n.next_ == null) {
						if (n != tail_) {
							throw new IllegalStateException();					
						}
					}
					else {
						if (n.next_.prev_ != n) {
							throw new IllegalStateException();
						}
					}
					n = n.next_;
					size++;
				}
				if (size != size_) throw new IllegalStateException();
			}
		}
	}
	
	/**
	 * @return The queue's size
	 */
	public int size() {		
		return size_;
	}
	
	/**
	 * Clear the queue
	 */
	public void clear() {
		// Every node is unlinked, not just the ends dropped.
		Node n = head_;
		while (n != null) {
			Node t = n;
			n.prev_ = null;
			n = n.next_;
			t.next_ = null;
		}
		head_ = null;
		tail_ = null;
		size_ = 0;
	}
	
	/**
	 * @return The value of the head item.  
	 * <p>
	 * The head of the queue must not be null.  Check that the queue is not empty before invoking this method
	 */
	public T front() {
		// An empty queue throws NullPointerException here.
		return head_.value_;
	}
	
	/**
	 * @return The value of the tail item.  
	 * <p>
	 * The queue must not be empty.  Check that the queue is not empty before invoking this method
	 */
	public T back() {
		// An empty queue throws NullPointerException here.
		return tail_.value_;
	}
	
	/**
	 * 
	 * @param value to search for
	 * @return true if the queue contains the value, otherwise false
	 */
	public boolean contains(T value) {
		// A stored null value throws NullPointerException here.
		for (Node n=head_; n != null; n = n.next_) {
			if (n.value_.equals(value)) return true;
		}
		return false;
	}
	
	/**
	 * Remove all matched values.
	 * @param value to remove
	 */
	public void removeAll(T value) {
		Iterator<T> i = iterator();
		while (i.hasNext()) {
			if (i.next().equals(value)) {
				i.remove();
			}
		}
	}
	
	// Our iterators can remove on each node
	
	@Override
	public Iterator<T> iterator() {
		return new SpliceQueueIterator<T>(this);
	}

	/**
	 * node_ is the node last returned by next(); while it is null, pre_ holds the node to return
	 * next. Before the first call pre_ is the head.
	 */
	public class SpliceQueueIterator<T> implements Iterator<T> {
		
		SpliceQueue<T>.Node pre_;
		SpliceQueue<T>.Node node_;
		
		public SpliceQueueIterator(SpliceQueue<T> q) {
			pre_ = q.head_;
			node_ = null;
		}
		
		@Override
		public boolean hasNext() {
			return pre_ != null || (node_ != null && node_.next_ != null);
		}

		/**
		 * Returns null past the end instead of throwing NoSuchElementException.
		 */
		@Override
		public T next() {
			T ret = null;
			if (node_ != null) {
				node_ = node_.next_;
				if (node_ != null) {
					ret = node_.value_;
				}
			}
			else if (pre_ != null) {
				node_ = pre_;
				pre_ = null;
				if (node_ != null) {
					ret = node_.value_;
				}
			}
			return ret;
		}

		@Override
		public void remove() {
			if (node_ == null) throw new IllegalStateException();
			// remove the current node and advance to its next
			SpliceQueue<T>.Node removed = node_;
			// Setting pre_ to the successor and clearing node_ lets next() resume after the
			// removed node; a second remove() without next() throws.
			pre_ = removed.next_;
			node_ = null;
			@SuppressWarnings("unchecked")
			SpliceQueue<T> q = (SpliceQueue<T>) SpliceQueue.this;
			// When the removed node is both head and tail, this branch also clears tail_.
			if (q.head_ == removed) {
				q.head_ = removed.next_;
				if (q.head_ == null) {
					q.tail_ = null;
				}
			}
			else if (q.tail_ == removed) {
				q.tail_ = removed.prev_;
			}
			q.size_--;
			if (removed.next_ != null) removed.next_.prev_ = removed.prev_;
			if (removed.prev_ != null) removed.prev_.next_ = removed.next_; 
			removed.prev_ = null;
			removed.next_ = null;
		}
	}
	
	private class Node {
		Node next_;
		Node prev_;
		T value_;
		
		Node(T v) {
			value_ = v;
		}		
	}
	
	private Node head_;
	private Node tail_;
	private int size_;
}
