/*
 * Hands out one PhoneticSearchService per project, built from the languages the project reports.
 * getPhoneticSearchService first checks the project's phonetic search capability, then looks in a
 * cache keyed by project name and, on a miss, runs GetPhoneticLanguagesCommand against the project
 * to build and store the service. Both public instance methods are synchronized on the single
 * shared instance, so cache reads and writes are serialized.
 */
package com.dratetro.workgroup.gui.model.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lorrerel.JXDK.CommandFailedException;
import net.lorrerel.JXDK.OperationVetoException;
import net.lorrerel.JXDK.ProjectNode;
import net.lorrerel.JXDK.ResponseHandler;
import net.lorrerel.JXDK.commands.phonetic.GetPhoneticLanguagesCommand;
import net.lorrerel.JXDK.connection.CapabilityType;
import net.lorrerel.JXDK.services.phonetic.Language;

public class PhoneticSearchServiceFactory
{
	private static PhoneticSearchServiceFactory factory = new PhoneticSearchServiceFactory();
	/**
	 * Keyed by project name, so different ProjectNode objects with the same name share one
	 * service; entries are never removed.
	 */
	private Map<String, PhoneticSearchService> serviceMap = new HashMap<String, PhoneticSearchService>();
	
	private PhoneticSearchServiceFactory()
	{
	}
	
	public static PhoneticSearchServiceFactory getInstance()
	{
		return factory;
	}
	
	public synchronized boolean isPhoneticSearchServiceEnabled(ProjectNode projectNode) throws CommandFailedException
	{
		return projectNode.hasCapability(CapabilityType.PHONETIC_SEARCH_CAPABLE);
	}
	
	public synchronized PhoneticSearchService getPhoneticSearchService(ProjectNode projectNode)
			throws CommandFailedException
	{
		// The capability is checked on each call, before the cache, and a project without it gets
		// null.
		if (!isPhoneticSearchServiceEnabled(projectNode))
			return null;
		
		PhoneticSearchService service = serviceMap.get(projectNode.getName());
		if (service == null)
		{
			service = createPhoneticSearchService(projectNode);
			serviceMap.put(projectNode.getName(), service);
		}
		return service;
	}

	private PhoneticSearchService createPhoneticSearchService(ProjectNode projectNode)
			throws CommandFailedException
	{
		try
		{
			GetPhoneticLanguagesCommand getLanguagesCommand = GetPhoneticLanguagesCommand.create();
			GetPhoneticLanguagesCommand.Result result =
					getLanguagesCommand.execute(ResponseHandler.NULL_RESPONSE_HANDLER, projectNode);
			List<String> languageIds = new ArrayList<String>(result.getLanguages().size());
			for (Language language : result.getLanguages())
				languageIds.add(language.getId());
			
			String defaultLanguageId = result.getDefaultLanguageId();
			// When the result names no default, the last language flagged as default is used; if
			// none is flagged, the id stays null or empty.
			if ((defaultLanguageId == null) || (defaultLanguageId.length() == 0))
			{
				for (Language language : result.getLanguages())
					if (language.isDefault())
						defaultLanguageId = language.getId();
			}
			
			PhoneticSearchServiceImpl service =
					new PhoneticSearchServiceImpl(languageIds, defaultLanguageId);
			return service;
		}
		catch (OperationVetoException ex)
		{
			// Vetoes reach callers as CommandFailedException, the only checked exception this
			// method declares.
			throw new CommandFailedException(ex);
		}
	}
	
	private static class PhoneticSearchServiceImpl implements PhoneticSearchService
	{
		private Collection<String> languages;
		private String defaultLanguage;
		
		private PhoneticSearchServiceImpl(Collection<String> languages, String defaultLanguage)
		{
			this.languages = languages;
			this.defaultLanguage = defaultLanguage;
		}
		
		public Collection<String> getLanguages()
		{
			return languages;
		}
		
		public String getDefaultLanguage()
		{
			return defaultLanguage;
		}
	}
}
