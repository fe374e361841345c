package com.cyrano.jcrb.update;

/**
 * Holder for an update; PersonalFragment only declares a field of this type.
 */
public class UpdateInfo {

}
