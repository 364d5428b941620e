// Stand-in for the social network SDK (sign-in and Graph API): the signed-in account as a Graph
// object.
package com.facebook.model;

/**
 * Only id and name, unlike the SDK's GraphUser, which has more profile getters.
 */
public interface GraphUser extends GraphObject {
	String getId();

	String getName();
}
