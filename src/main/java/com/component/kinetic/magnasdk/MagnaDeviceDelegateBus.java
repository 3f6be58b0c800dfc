/*
 * Fans out each device callback to every registered delegate whose weak reference still resolves,
 * so registering a delegate here does not keep it alive. The observer list is never edited in
 * place: adding, removing and pruning each build a new list and assign it to observers_, so a
 * for-each dispatch loop keeps walking the list it started with even if a callback registers or
 * unregisters someone. Every dispatch method calls live referents in registration order, notes any
 * cleared reference, and prunes once after the loop ends.
 */
package com.component.kinetic.magnasdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/*
 * MagnaDeviceDelegateBus
 * basic delegate bus implementation
 * forwards every callback to its weakly held observers and drops expired ones
 */
public class MagnaDeviceDelegateBus implements MagnaDeviceDelegate {

    /**
     * Kept in registration order and replaced as a whole rather than mutated, so iterators over an
     * earlier list stay valid.
     */
    ArrayList<WeakReference<MagnaDeviceDelegate>> observers_ = new ArrayList<WeakReference<MagnaDeviceDelegate>>();

    /**
     * Package-private, so only classes in this package can create a bus.
     */
    MagnaDeviceDelegateBus() {}

    /**
     * Keeps only references whose referent is still reachable, e.g. [A, cleared, B] becomes [A,
     * B]; dispatch calls it once per pass, so several cleared entries cost a single rebuild.
     */
    private void cleanupObservers() {
        ArrayList<WeakReference<MagnaDeviceDelegate>> old_list = observers_;
        observers_ = new ArrayList<WeakReference<MagnaDeviceDelegate>>();
        for(WeakReference<MagnaDeviceDelegate> rdlgt : old_list) {
            if(rdlgt.get() != null) {
                observers_.add(rdlgt);
            }
        }
    }

    public void addObserver(MagnaDeviceDelegate d) {
        // the list holds weak references, so compare against their referents
        boolean found = false;
        // Comparison is by identity: the same instance added twice is stored once, while a
        // distinct but equal delegate gets its own entry.
        for(WeakReference<MagnaDeviceDelegate> rdlgt : observers_) {
            if(rdlgt.get() == d) {
                found = true;
                break;
            }
        }
        if(!found) {
            // Copy first and append to the copy, so a dispatch loop still iterating the old list
            // neither sees the newcomer nor throws ConcurrentModificationException.
            ArrayList<WeakReference<MagnaDeviceDelegate>> new_list = new ArrayList<WeakReference<MagnaDeviceDelegate>>();
            new_list.addAll(observers_);
            observers_ = new_list;
            observers_.add(new WeakReference<MagnaDeviceDelegate>(d));
        }
    }

    public void removeObserver(MagnaDeviceDelegate d) {
        ArrayList<WeakReference<MagnaDeviceDelegate>> old_list = observers_;
        observers_ = new ArrayList<WeakReference<MagnaDeviceDelegate>>();
        for(WeakReference<MagnaDeviceDelegate> rdlgt : old_list) {
            // Drops every entry whose referent is d by identity; passing null drops all cleared
            // references instead, since get() returns null for them.
            if(d != rdlgt.get()) {
                observers_.add(rdlgt);
            }
        }
    }

    @Override
    public void magnaDidError(String error) {
        boolean need_cleanup = false;
        // This loop iterates the list captured when it started; a callback that adds or removes
        // observers swaps in a new list that this pass does not see.
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidError(error);
            } else {
                need_cleanup = true;
            }
        }
        // Pruning works on the current observers_, which may already be a list a callback swapped
        // in.
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    @Override
    public void magnaDidConnectToHost(String host) {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidConnectToHost(host);
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    @Override
    public void magnaDidChangeState(MagnaEnum.SocketState state) {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidChangeState(state);
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    /**
     * Every observer gets the same array instance, so changes one observer makes to it are visible
     * to the observers called after it.
     */
    @Override
    public void magnaDidReceiveData(byte[] data, int len) {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidReceiveData(data, len);
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    @Override
    public void magnaDidReceiveDeliveryReceipt(int receipt_id) {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidReceiveDeliveryReceipt(receipt_id);
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    /**
     * Same dispatch-then-prune pattern as magnaDidError, for a callback with no arguments.
     */
    @Override
    public void magnaDidSynchronizeTimestamp() {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidSynchronizeTimestamp();
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    @Override
    public void magnaDidVarsChange() {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidVarsChange();
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    @Override
    public void magnaDidVarsChangeEE() {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaDidVarsChangeEE();
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    @Override
    public void magnaTickTimer() {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaTickTimer();
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

    /**
     * Also dispatch-then-prune; an exception thrown by one observer stops the loop, so later
     * observers are skipped and no pruning happens.
     */
    @Override
    public void magnaUpdateBoostDisplay() {
        boolean need_cleanup = false;
        for(WeakReference<MagnaDeviceDelegate> rd : observers_) {
            MagnaDeviceDelegate d = rd.get();
            if(d != null) {
                d.magnaUpdateBoostDisplay();
            } else {
                need_cleanup = true;
            }
        }
        if(need_cleanup) {
            cleanupObservers();
        }
    }

}
