/*
 * Enumerates the states tracked for Microg: loading, install status, download progress and error.
 */
package id.labo.labohub

enum class MicrogState { LOADING, NOT_INSTALLED, INSTALLED, UPDATE, DOWNLOADING, DOWNLOADED, ERROR }
