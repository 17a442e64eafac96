/*
 * Mutable float holder that ScalarPath and AngularPath overwrite and return on each step.
 */
package raft.jumpy;

public final class FloatBox {

    public float value;
}
