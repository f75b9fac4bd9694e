/*
 * Stand-in for the ufoto SDK's server reply wrapper (no registry serves the SDK): the type that the
 * billing service's calls return. No code reads its content yet, so it has no members.
 */
package com.ufoto.trafficsource.net

class NetWorkResult<T>
