/*
 * Stand-in for the vendor's interactive liveness SDK (native models, not to be had): only the
 * members the liveness screen calls. Its licence check stays in force and refuses.
 */
package com.sensetime.ssidmobile.sdk.liveness.interactive.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** A motion type: 1 blink, 2 open mouth, 3 nod, 4 shake the head. */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.METHOD})
public @interface Motion {
}
