-- The root group of the group tree (tree 1); it takes its permissions from the global ACL
INSERT INTO Groups (GroupID, ParentGroupID, GroupViewID, GroupName, GroupDesc, GroupTypeID, InheritedACL, ACLID, Deleted)
    VALUES (1, NULL, 1, 'Site', 'Site', 0, 1, NULL, 0)
GO
