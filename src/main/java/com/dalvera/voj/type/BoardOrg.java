package com.dalvera.voj.type;

/**
 * Legacy board post held by GetBoardResultOrg; it carries no fields.
 */
public class BoardOrg {
}
