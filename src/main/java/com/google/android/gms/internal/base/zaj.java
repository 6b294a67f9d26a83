/*
 * Subclass of SizedContainer that passes 10 to its superclass constructor.
 */
package com.google.android.gms.internal.base;

import unnamed.SizedContainer;

public final class zaj extends SizedContainer
{
    public zaj()
    {
        super(10);
    }
}
