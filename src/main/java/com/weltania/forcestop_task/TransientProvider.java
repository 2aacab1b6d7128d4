/*
 * Declares the contract for building a Transient from its Spec and then showing or dismissing that
 * instance.
 */
package com.weltania.forcestop_task;

public interface TransientProvider {
    Transient createTransient(Transient.Spec spec);

    void show(Transient transientItem);

    void dismiss(Transient transientItem);
}
