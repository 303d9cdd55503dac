/*
 * Views notified by LicenseController when licenses are added or removed.
 */
package net.talvomex.rssp.console.license;

public interface LicenseDataModel {
	public void addNewLicense(Object newLicense);
	public void removeLicense(Object licenseToRemove);
}
