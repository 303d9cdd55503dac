-- The condition on the hosts of the events of an analysis node, for the analysis queries: p_NodeType "G" a group
-- (p_NodeList "(id)"; with p_Recursive "Y" its subgroups too, those that the principals p_PrincipalIDs see), "U" the
-- hosts in no group, "R" a site range ("(id)"); the events whose source (p_SourceFlag "Y"), target (p_TargetFlag) or
-- agent (p_SensorFlag) host is there. An empty text when there is no node or no flag. The group's hosts are in
-- tmp_ScopeHost (iss_GroupScopeHost_Fill), the site range's id in @iss_scope_node.
-- Callers: iss_fastobssqlbuilder, iss_FastSDSQLBuilder, iss_SDSQLBuilder, iss_ClearObservance,
-- iss_Ticketing_SensorDataScope_Fill
CREATE PROCEDURE iss_AnalysisScope_Build (
    IN p_NodeList VARCHAR(4000),
    IN p_NodeType VARCHAR(10),
    IN p_SourceFlag VARCHAR(1),
    IN p_TargetFlag VARCHAR(1),
    IN p_SensorFlag VARCHAR(1),
    IN p_PrincipalIDs VARCHAR(4000),
    IN p_Recursive VARCHAR(1),
    OUT p_Scope TEXT)
BEGIN
    DECLARE v_Hosts TEXT DEFAULT NULL;
    DECLARE v_NodeID INT;

    SET p_Scope = '';
    IF p_NodeType IN ('G', 'R') THEN
        IF p_NodeList IS NULL OR p_NodeList NOT REGEXP '^[(][0-9]+[)]$' THEN
            SIGNAL SQLSTATE '45000' SET MESSAGE_TEXT = 'Analysis query: the node list is not (id)';
        END IF;
        SET v_NodeID = CAST(SUBSTRING(p_NodeList, 2, CHAR_LENGTH(p_NodeList) - 2) AS UNSIGNED);
        IF p_NodeType = 'G' THEN
            CALL iss_GroupScope_Fill(v_NodeID, IF(p_Recursive = 'Y', 1, 0), p_PrincipalIDs);
            CALL iss_GroupScopeHost_Fill(0);
            SET v_Hosts = ' IN (SELECT NetworkInterfaceID FROM tmp_ScopeHost)';
        ELSE
            SET @iss_scope_node = v_NodeID;
            SET v_Hosts = CONCAT(' IN (SELECT n.NetworkInterfaceID FROM NetworkInterface n JOIN SiteRange r',
                ' ON n.IPV4Nbr BETWEEN r.StartIPNbr AND r.EndIPNbr WHERE r.SiteRangeID = @iss_scope_node)');
        END IF;
    ELSEIF p_NodeType = 'U' THEN
        SET v_Hosts = ' NOT IN (SELECT NetworkInterfaceID FROM GroupHostLinks)';
    END IF;
    IF v_Hosts IS NOT NULL THEN
        IF p_SourceFlag = 'Y' THEN
            SET p_Scope = CONCAT('Observances.SourceID', v_Hosts);
        END IF;
        IF p_TargetFlag = 'Y' THEN
            SET p_Scope = CONCAT(p_Scope, IF(p_Scope = '', '', ' OR '), 'Observances.TargetID', v_Hosts);
        END IF;
        IF p_SensorFlag = 'Y' THEN
            SET p_Scope = CONCAT(p_Scope, IF(p_Scope = '', '', ' OR '), 'SensorHost.NetworkInterfaceID', v_Hosts);
        END IF;
        IF p_Scope <> '' THEN
            SET p_Scope = CONCAT('(', p_Scope, ')');
        END IF;
    END IF;
END
GO
