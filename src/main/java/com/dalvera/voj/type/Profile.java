package com.dalvera.voj.type;

/**
 * Legacy profile stored as Gson JSON by RegisterPreference; it carries no fields.
 */
public class Profile {
}
