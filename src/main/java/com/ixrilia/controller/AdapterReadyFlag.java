/*
 * Mutable flag that AdapterInitTask sets once the adapter has been fetched.
 */
package com.ixrilia.controller;

final class AdapterReadyFlag
{
    public boolean ready;
}
