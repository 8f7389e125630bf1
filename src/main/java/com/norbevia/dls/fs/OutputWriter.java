package com.norbevia.dls.fs;

import com.norbevia.jsmcommon.soap.client.Attachment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.activation.DataHandler;

/**
 * Implementation of report writer
 * 
 * Localization requirements: None
 */
class OutputWriter implements IWriter {
	private OutputPropertiesBean m_props;

	private WriteMetric m_metric;

	/**
	 * Construct a writer from the output properties
	 * 
	 * @param props
	 */
	public OutputWriter(OutputPropertiesBean props) {
		m_props = props;
		m_metric = new WriteMetric();
	}

	@Override
	public String write() throws IOException {
		boolean success = false;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		boolean exists = false;

		try {
			Attachment attach = m_props.getAttachment();
			DataHandler handler = attach.getDataHandler();

			File outputFile = m_props.getOutputFile();
			exists = outputFile.exists();
			// Opened before the output stream, so a failure to get the input stream leaves an
			// existing output file untouched.
			bis = new BufferedInputStream(handler.getInputStream());
			// The false flag truncates any existing file instead of appending to it.
			bos = new BufferedOutputStream(new FileOutputStream(outputFile,
					false));
			int bufferSize = 4096;
			byte[] buf = new byte[bufferSize];
			// Copies in 4096-byte chunks until read returns -1 at end of stream.
			int n = bis.read(buf, 0, bufferSize);
			while (n != -1) {
				bos.write(buf, 0, n);
				n = bis.read(buf, 0, bufferSize);
			}

			bos.flush();
			success = true;
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} finally {
					// The output stream is closed and the metric recorded only when the input
					// stream was also opened, even when closing the input stream fails.
					if (bos != null) {

						bos.close();

						m_metric.setWritten(success);
						// exists was captured before opening the stream, so it reports whether an
						// earlier file was overwritten.
						m_metric.setReplaced(exists);
					}
				}
			}
		}
		return "Success";
	}

	@Override
	public boolean validate() {
		boolean bActualValidate = true;
		File outputFile = m_props.getOutputFile();
		String locale = m_props.getLocale();
		ResolutionType type = m_props.getType();
		String extension = m_props.getExtension();
		File root = m_props.getRootFileName();
		String channel = m_props.getChannel();

		// Every listed property must be present and non-empty, and only the "archive" channel is
		// accepted, in any letter case.
		bActualValidate = outputFile != null && locale != null
				&& locale.length() > 0 && type != null && extension != null
				&& extension.length() > 0 && root != null && channel != null
				&& channel.equalsIgnoreCase("archive");
		return bActualValidate;

	}

	/**
	 * Get the metrics
	 * 
	 * @return the write metrics
	 */
	public WriteMetric getMetric() {
		return m_metric;
	}

}
