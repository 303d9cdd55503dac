-- Whether a component status (ComponentConstants.STATUS_*) counts as active (1) or inactive (0): unused, not
-- responding, unknown, stopped, error, unknown product type, licence failure, not managed, closed and offline are
-- inactive; every other status (available, active, scanning, online, busy with a task, ...) is active.
CREATE FUNCTION iss_fnc_IsComponentActive (
    p_Status INT)
RETURNS INT DETERMINISTIC
BEGIN
    RETURN CASE WHEN p_Status IS NULL OR p_Status IN (0, 1, 5, 8, 21, 22, 23, 24, 26, 28) THEN 0 ELSE 1 END;
END
GO
