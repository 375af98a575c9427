#!/usr/bin/env python3
"""Stand-in for the partner article API that ArticleSyncJob reads (the real one can't be had here).

Usage: python3 stubs/partner_api.py PORT DATA_FILE
DATA_FILE is a JSON list of articles as the partner serves them (ArticleId, Title, Content as HTML,
Description, PubDate like 2016-10-12T17:28:31.773, Author, AuthorCompany, Url, Source, Tags, QkName,
SpNum, QkCoder, City). It is read again on every request.
  GET  .../GetMinIdRecordNum?datetime=yyyy-MM-dd  {"MId": smallest ArticleId published that day, "RecordNum": how many}
  POST .../GetAllArticles {"MId":"n","RecordNum":k}  the first k articles with ArticleId >= n
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs, urlparse


def articles():
    with open(sys.argv[2], encoding='utf-8') as f:
        return sorted(json.load(f), key=lambda a: int(a['ArticleId']))


class PartnerApi(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if not url.path.endswith('/GetMinIdRecordNum'):
            return self.send_error(404)
        day = parse_qs(url.query).get('datetime', [''])[0]
        ids = [int(a['ArticleId']) for a in articles() if day and a['PubDate'].startswith(day)]
        self.answer({'MId': min(ids) if ids else None, 'RecordNum': len(ids) if ids else None})

    def do_POST(self):
        if not self.path.endswith('/GetAllArticles'):
            return self.send_error(404)
        query = json.loads(self.rfile.read(int(self.headers['Content-Length'])))
        start, count = int(query['MId']), int(query['RecordNum'])
        self.answer([a for a in articles() if int(a['ArticleId']) >= start][:count])

    def answer(self, body):
        data = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(200)
        self.send_header('Content-Type', 'application/json; charset=utf-8')
        self.send_header('Content-Length', str(len(data)))
        self.end_headers()
        self.wfile.write(data)


HTTPServer(('127.0.0.1', int(sys.argv[1])), PartnerApi).serve_forever()
