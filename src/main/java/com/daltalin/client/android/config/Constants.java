/*
 * File names of the code resource database and its backup copy.
 */
package com.daltalin.client.android.config;

public class Constants {

	public static final String DB_TWODCODE_RESOURCE_NAME = "twodcode_resource.db";

	public static final String DB_TWODCODE_RESOURCE_BACKUP_NAME = "twodcode_resource_backup.db";
}
