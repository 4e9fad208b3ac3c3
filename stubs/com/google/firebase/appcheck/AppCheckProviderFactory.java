// Stand-in for Firebase App Check (com.google.firebase.appcheck): the kind of factory that
// FirebaseAppCheck.installAppCheckProviderFactory takes.
package com.google.firebase.appcheck;

public interface AppCheckProviderFactory {
}
