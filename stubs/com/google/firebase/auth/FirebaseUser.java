// Stand-in for Firebase Authentication's signed-in user: the app only checks that there is one.
package com.google.firebase.auth;

/**
 * Has no members, unlike Firebase's FirebaseUser, which offers getUid.
 */
public class FirebaseUser {
}
