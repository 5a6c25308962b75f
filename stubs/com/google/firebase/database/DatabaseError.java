// Stand-in for Firebase Realtime Database's error: the in-memory stand-in never fails.
package com.google.firebase.database;

/**
 * Has no members, unlike Firebase's DatabaseError, which gives a code and message.
 */
public class DatabaseError {
}
