/*
 * Stand-in for com.google.android.gms.plus.model.people.Person (play-services-plus, shut down).
 * The login screens only check it for null, and the Plus stand-in never returns one.
 */
package com.google.android.gms.plus.model.people;

public interface Person {
}
