/*
 * Numbers each kind of callback event with a distinct int code, from 0 to 65 with no gaps, and
 * sets EventTypeCount one past the last. As interface fields, the codes are implicitly public,
 * static and final, so they are compile-time constants that can serve as switch cases.
 */
package net.talvomex.rssp.ccengine.applicationdata;

/**
 * Declares no methods, only the int codes.
 */
public interface CallbackEvent
{
	/**
	 * Codes must stay unique and contiguous, because EventTypeCount counts them. A new code takes
	 * 66, and EventTypeCount then rises to 67.
	 */
	int E_SensorConfigChangeDetected			= 0 ; 	
	int E_SensorStatusChangeDetected			= 1 ;
	int E_CloseControlChannelComplete			= 2 ;
	int E_NoHeartbeat							= 3 ;
	int E_OnControlChannelConnecting			= 4 ;
	int E_OpenControlChannelComplete			= 5 ;
	int E_StartComplete							= 6 ;
	int E_StopComplete							= 7 ;
	int E_DeleteEncKeyComplete					= 8 ;
	int E_GetEncKeyNamesComplete				= 9 ;
	int E_PutEncKeyComplete						= 10 ;
	int E_GetEncKeyComplete						= 11 ;
	int E_CheckRoleComplete						= 12 ;
	int E_InstallUpdatePackageComplete			= 13 ;
	int E_GetUpdatePackageComplete				= 14 ;
	int E_UninstallUpdatePackageComplete		= 15 ;
	int E_ApplyPropertyChangesComplete			= 16 ;
	int E_OnConfigurationChange					= 17 ;
	int E_AcquireMasterStatusComplete			= 18 ;
	int E_ReleaseMasterStatusComplete			= 19 ;
	int E_OverrideMasterStatusComplete			= 20 ;
	int E_GetHostListComplete					= 21 ;
	int E_PutFileComplete						= 22 ;
	int E_GetFileComplete						= 23 ;
	int E_GetChildDirsComplete					= 24 ;
	int E_GetFileListComplete					= 25 ;
	int E_RemoveFileComplete					= 26 ;
	int E_GetPolicyNameComplete					= 27 ;
	int E_GetMasterNameComplete					= 28 ;
	int E_LogFull								= 29 ;
	int E_PauseComplete							= 30 ;
	int E_ResumeComplete						= 31 ;
	int E_OpenLogChannelComplete				= 32 ;
	int E_CloseLogChannelComplete				= 33 ;
	int E_GetPolicyFileComplete					= 34 ;
	int E_ApplyPolicyFileComplete				= 35 ;
	int E_GetCSVComplete						= 36 ;
	int E_GetDatabaseComplete					= 37 ;
	int E_DeleteRecordsComplete					= 38 ;
	int E_RefreshPropertiesComplete				= 39 ;
	int E_ResizeComplete						= 40 ;
	int E_OpenEventChannelComplete				= 41 ;
	int E_CloseEventChannelComplete				= 42 ;
	int E_OnEvent								= 43 ;
	int E_OnLogProgress							= 44 ;
	int E_OnEventChannelConnecting				= 45 ;
	int E_OnLogChannelConnecting				= 46 ;
	int E_ApplyResponseFileComplete				= 47 ;
	int E_GetResponseFileComplete				= 48 ;
	int E_StartJobComplete						= 49 ;
	int E_StopJobComplete						= 50 ;
	int E_PauseJobComplete						= 51 ;
	int E_ResumeJobComplete						= 52 ;
	int E_GetJobStatusComplete					= 53 ;
	int E_GetHostStatusComplete					= 54 ;
	int E_OnJobComplete							= 55 ;
	int E_InstallFlexCheckComplete 				= 56 ;	
	int E_GetEngineNamesComplete				= 57 ; 
	int E_GetSystemLogComplete					= 58 ;
	int E_AddUserToRoleComplete					= 59 ;
	int E_RemoveUserFromRoleComplete			= 60 ;
	int E_OpenNamedEventChannelComplete			= 61 ;
	int E_ClosedNamedEventChannelComplete		= 62 ;
	int E_AddEventStreamComplete				= 63 ;
	int E_RemoveEventStreamComplete				= 64 ;	
	int E_JobStatus								= 65 ;
																			
	/**
	 * Equals the number of codes above (66), so it can size an array indexed by event code, where
	 * the last index, 65, is E_JobStatus.
	 */
	int EventTypeCount							= 66 ;
}
