-- The group tree (view 1) of the site
INSERT INTO GroupView (GroupViewID, GroupViewName) VALUES (1, 'Site')
GO
-- The root group of the group tree (tree 1), with an ACL of its own owned by the internal system user; it inherits
-- the permissions of the global ACL
INSERT INTO ACL (ACLID, OwnerID) VALUES (2, 1)
GO
INSERT INTO Groups (GroupID, ParentGroupID, GroupViewID, GroupName, GroupDesc, GroupTypeID, InheritedACL, ACLID, Deleted)
    VALUES (1, NULL, 1, 'Site', 'Site', 0, 1, 2, 0)
GO
-- The policy repository of the Site group: the default (site level) repository of the policies
-- (PolicyRepositoryDao.findDefaultRepository)
INSERT INTO Repository (RepositoryID, AgentID, GroupID) VALUES (1, NULL, 1)
GO
